/*
 * Finds the button, list and help text of the templates screen under a LinearLayout root and keeps
 * them in final fields. Either inflate overload inflates R.layout.activity_templates and passes
 * the root to bind. bind checks all three IDs and throws on the first one absent, so no field is
 * ever null.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavia.smscaster.R;

public final class ActivityTemplatesBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * The RecyclerView is only located here, and its adapter and layout manager are left for the
     * caller to set.
     */
    public final RecyclerView rv;
    public final Button btnAdd;
    public final TextView tvHelp;

    private ActivityTemplatesBinding(LinearLayout rootView,
            RecyclerView rv,
            Button btnAdd,
            TextView tvHelp) {
        this.rootView = rootView;
        this.rv = rv;
        this.btnAdd = btnAdd;
        this.tvHelp = tvHelp;
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    public static ActivityTemplatesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTemplatesBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attaching is done by addView below, not by the inflater. A null parent with
        // attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.activity_templates, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityTemplatesBinding bind(View rootView) {
        int id;
        id = R.id.btnAdd; Button btnAdd = ViewBindings.findChildViewById(rootView, id);
        if (btnAdd == null) return fail(rootView, id);
        id = R.id.rv; RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
        if (rv == null) return fail(rootView, id);
        id = R.id.tvHelp; TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
        if (tvHelp == null) return fail(rootView, id);
        // The root is cast only after all lookups pass, so a root of another type surfaces as
        // ClassCastException.
        return new ActivityTemplatesBinding((LinearLayout) rootView, rv, btnAdd, tvHelp);
    }

    /**
     * Its return type exists only so bind can write return fail(...). It always throws.
     */
    private static ActivityTemplatesBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
