/*
 * Binds the new-campaign form (activity_new_campaign) under a ScrollView root: name, message, numbers,
 * cap and gap fields, the template spinner, the signature box, the import and start buttons and the summaries.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavia.smscaster.R;

/**
 * Gives the new-campaign form its views as typed fields; nothing here reads or checks their
 * contents, which is left to the screen that owns the binding.
 */
public final class ActivityNewCampaignBinding implements ViewBinding {
    /**
     * Typed as ScrollView so getRoot returns the exact class without a cast by callers.
     */
    private final ScrollView rootView;
    /**
     * All seventeen fields are assigned once in the constructor and are never null afterwards,
     * since bind refuses to construct with a missing view.
     */
    public final Button btnClear, btnContacts, btnImport, btnName, btnSaveTemplate, btnStart;
    public final CheckBox cbSignature;
    public final EditText etCap, etGap, etMessage, etName, etNumbers;
    public final Spinner spTemplate;
    public final TextView tvCount, tvGapHint, tvParsed;

    /**
     * Only stores references; every lookup and check has already happened in bind.
     */
    private ActivityNewCampaignBinding(ScrollView rootView,
            Button btnClear,
            Button btnContacts,
            Button btnImport,
            Button btnName,
            Button btnSaveTemplate,
            Button btnStart,
            CheckBox cbSignature,
            EditText etCap,
            EditText etGap,
            EditText etMessage,
            EditText etName,
            EditText etNumbers,
            Spinner spTemplate,
            TextView tvCount,
            TextView tvGapHint,
            TextView tvParsed) {
        this.rootView = rootView;
        this.btnClear = btnClear;
        this.btnContacts = btnContacts;
        this.btnImport = btnImport;
        this.btnName = btnName;
        this.btnSaveTemplate = btnSaveTemplate;
        this.btnStart = btnStart;
        this.cbSignature = cbSignature;
        this.etCap = etCap;
        this.etGap = etGap;
        this.etMessage = etMessage;
        this.etName = etName;
        this.etNumbers = etNumbers;
        this.spTemplate = spTemplate;
        this.tvCount = tvCount;
        this.tvGapHint = tvGapHint;
        this.tvParsed = tvParsed;
    }

    @Override
    public ScrollView getRoot() { return rootView; }

    /**
     * Same as the three-argument form with a null parent and no attaching, so the root's layout_
     * attributes stay unresolved until it is added somewhere.
     */
    public static ActivityNewCampaignBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is never asked to attach, so the view it returns is always the layout root that
     * bind expects; attaching is done afterwards by hand, and a null parent with attachToParent
     * true throws in addView.
     */
    public static ActivityNewCampaignBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_new_campaign, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Walks the ids in alphabetical order and throws at the first one not found under rootView, so
     * one bad layout reports a single id, the earliest missing in that order.
     */
    public static ActivityNewCampaignBinding bind(View rootView) {
        // Set before each lookup so that the failure message names the view whose lookup just came
        // back null.
        int id;
        id = R.id.btnClear; Button btnClear = ViewBindings.findChildViewById(rootView, id);
        if (btnClear == null) return fail(rootView, id);
        id = R.id.btnContacts; Button btnContacts = ViewBindings.findChildViewById(rootView, id);
        if (btnContacts == null) return fail(rootView, id);
        id = R.id.btnImport; Button btnImport = ViewBindings.findChildViewById(rootView, id);
        if (btnImport == null) return fail(rootView, id);
        id = R.id.btnName; Button btnName = ViewBindings.findChildViewById(rootView, id);
        if (btnName == null) return fail(rootView, id);
        id = R.id.btnSaveTemplate; Button btnSaveTemplate = ViewBindings.findChildViewById(rootView, id);
        if (btnSaveTemplate == null) return fail(rootView, id);
        id = R.id.btnStart; Button btnStart = ViewBindings.findChildViewById(rootView, id);
        if (btnStart == null) return fail(rootView, id);
        id = R.id.cbSignature; CheckBox cbSignature = ViewBindings.findChildViewById(rootView, id);
        if (cbSignature == null) return fail(rootView, id);
        id = R.id.etCap; EditText etCap = ViewBindings.findChildViewById(rootView, id);
        if (etCap == null) return fail(rootView, id);
        id = R.id.etGap; EditText etGap = ViewBindings.findChildViewById(rootView, id);
        if (etGap == null) return fail(rootView, id);
        id = R.id.etMessage; EditText etMessage = ViewBindings.findChildViewById(rootView, id);
        if (etMessage == null) return fail(rootView, id);
        id = R.id.etName; EditText etName = ViewBindings.findChildViewById(rootView, id);
        if (etName == null) return fail(rootView, id);
        id = R.id.etNumbers; EditText etNumbers = ViewBindings.findChildViewById(rootView, id);
        if (etNumbers == null) return fail(rootView, id);
        id = R.id.spTemplate; Spinner spTemplate = ViewBindings.findChildViewById(rootView, id);
        if (spTemplate == null) return fail(rootView, id);
        id = R.id.tvCount; TextView tvCount = ViewBindings.findChildViewById(rootView, id);
        if (tvCount == null) return fail(rootView, id);
        id = R.id.tvGapHint; TextView tvGapHint = ViewBindings.findChildViewById(rootView, id);
        if (tvGapHint == null) return fail(rootView, id);
        id = R.id.tvParsed; TextView tvParsed = ViewBindings.findChildViewById(rootView, id);
        if (tvParsed == null) return fail(rootView, id);
        // The cast fails with ClassCastException if the layout root was changed to anything other
        // than a ScrollView.
        return new ActivityNewCampaignBinding((ScrollView) rootView,
                btnClear, btnContacts, btnImport, btnName, btnSaveTemplate, btnStart,
                cbSignature, etCap, etGap, etMessage, etName, etNumbers,
                spTemplate, tvCount, tvGapHint, tvParsed);
    }

    /**
     * Never returns a value: the return type only lets bind use it in a return statement, and the
     * NullPointerException message names the missing view by its resource name.
     */
    private static ActivityNewCampaignBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
