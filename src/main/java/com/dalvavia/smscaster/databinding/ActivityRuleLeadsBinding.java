/*
 * Binds the per-rule leads screen (activity_rule_leads) under a LinearLayout root: the heading, the search
 * field, the tick-all box, the lead list and the queue button.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.recyclerview.widget.RecyclerView;
import com.dalvavia.smscaster.R;

/**
 * Gives the leads screen its heading, search field, tick-all box, list and queue button as fields;
 * the root here is a LinearLayout, unlike the ScrollView roots of the other forms.
 */
public final class ActivityRuleLeadsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button btnQueue;
    public final CheckBox cbAll;
    public final EditText etSearch;
    /**
     * Only the view itself is bound; its adapter and layout manager are set elsewhere, so it shows
     * nothing until they are.
     */
    public final RecyclerView rv;
    public final TextView tvHead;

    private ActivityRuleLeadsBinding(LinearLayout rootView,
            Button btnQueue,
            CheckBox cbAll,
            EditText etSearch,
            RecyclerView rv,
            TextView tvHead) {
        this.rootView = rootView;
        this.btnQueue = btnQueue;
        this.cbAll = cbAll;
        this.etSearch = etSearch;
        this.rv = rv;
        this.tvHead = tvHead;
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    public static ActivityRuleLeadsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so bind receives the layout root, then adds it to parent only on
     * request; a null parent with attachToParent true throws in addView.
     */
    public static ActivityRuleLeadsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_rule_leads, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Stops at the first id not found under rootView and throws naming it; a view of another class
     * under a known id, or a root that is not a LinearLayout, fails with ClassCastException.
     */
    public static ActivityRuleLeadsBinding bind(View rootView) {
        int id;
        id = R.id.btnQueue; Button btnQueue = ViewBindings.findChildViewById(rootView, id);
        if (btnQueue == null) return fail(rootView, id);
        id = R.id.cbAll; CheckBox cbAll = ViewBindings.findChildViewById(rootView, id);
        if (cbAll == null) return fail(rootView, id);
        id = R.id.etSearch; EditText etSearch = ViewBindings.findChildViewById(rootView, id);
        if (etSearch == null) return fail(rootView, id);
        id = R.id.rv; RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
        if (rv == null) return fail(rootView, id);
        id = R.id.tvHead; TextView tvHead = ViewBindings.findChildViewById(rootView, id);
        if (tvHead == null) return fail(rootView, id);
        return new ActivityRuleLeadsBinding((LinearLayout) rootView,
                btnQueue, cbAll, etSearch, rv, tvHead);
    }

    /**
     * Never returns: it always throws NullPointerException with the missing view's resource name.
     */
    private static ActivityRuleLeadsBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
