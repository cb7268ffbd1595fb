/*
 * Collects the controls of the rule dialog from a ScrollView root: a checkbox, four text fields, a
 * template spinner, an active switch and a preview text. inflate builds R.layout.dialog_rule
 * without attaching it, adds it to the parent only when asked, and passes it to bind. bind
 * resolves all eight IDs in alphabetical order and throws for the first one missing, so a returned
 * binding holds no nulls.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.dalvavia.smscaster.R;

public final class DialogRuleBinding implements ViewBinding {
    private final ScrollView rootView;
    public final CheckBox cbSig;
    /**
     * Fields are declared in a different order from the constructor's parameters. The constructor
     * assigns by name, so only the argument order in bind has to match the parameter list.
     */
    public final MaterialSwitch swActive; public final EditText etProduct, etSource, etDays, etRepeat;
    public final Spinner spTemplate;
    public final TextView tvPreview;

    /**
     * The four EditText parameters are told apart only by position. bind must pass etProduct,
     * etSource, etDays and etRepeat in this order, because swapping two still compiles and
     * silently wires the wrong field.
     */
    private DialogRuleBinding(ScrollView rootView, CheckBox cbSig,
            EditText etProduct,
            EditText etSource,
            EditText etDays,
            EditText etRepeat,
            Spinner spTemplate,
            MaterialSwitch swActive,
            TextView tvPreview) {
        this.rootView = rootView;
        this.cbSig = cbSig;
        this.etProduct = etProduct;
        this.etSource = etSource;
        this.etDays = etDays;
        this.etRepeat = etRepeat;
        this.spTemplate = spTemplate;
        this.swActive = swActive;
        this.tvPreview = tvPreview;
    }

    @Override
    public ScrollView getRoot() { return rootView; }

    /**
     * With a null parent, the inflated root gets no layout params from a container. Use the
     * three-argument form when adding it into one.
     */
    public static DialogRuleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogRuleBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_rule, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static DialogRuleBinding bind(View rootView) {
        int id;
        id = R.id.cbSig; CheckBox cbSig = ViewBindings.findChildViewById(rootView, id);
        if (cbSig == null) return fail(rootView, id);
        id = R.id.etDays; EditText etDays = ViewBindings.findChildViewById(rootView, id);
        if (etDays == null) return fail(rootView, id);
        id = R.id.etProduct; EditText etProduct = ViewBindings.findChildViewById(rootView, id);
        if (etProduct == null) return fail(rootView, id);
        id = R.id.etRepeat; EditText etRepeat = ViewBindings.findChildViewById(rootView, id);
        if (etRepeat == null) return fail(rootView, id);
        id = R.id.etSource; EditText etSource = ViewBindings.findChildViewById(rootView, id);
        if (etSource == null) return fail(rootView, id);
        id = R.id.spTemplate; Spinner spTemplate = ViewBindings.findChildViewById(rootView, id);
        if (spTemplate == null) return fail(rootView, id);
        id = R.id.swActive; MaterialSwitch swActive = ViewBindings.findChildViewById(rootView, id);
        if (swActive == null) return fail(rootView, id);
        id = R.id.tvPreview; TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
        if (tvPreview == null) return fail(rootView, id);
        // The argument order follows the constructor, not the lookup order above. The ScrollView
        // cast happens last, after every view is found.
        return new DialogRuleBinding((ScrollView) rootView,
                cbSig, etProduct, etSource, etDays, etRepeat, spTemplate,
                swActive, tvPreview);
    }

    /**
     * This never returns, and the return type only lets bind exit with return fail(...). The
     * message carries the full resource name of the missing ID.
     */
    private static DialogRuleBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
