/*
 * Binds a contact block: a LinearLayout root with four buttons and one text line. inflate loads
 * R.layout.view_contact and passes the root to bind. bind finds the five children in alphabetical
 * ID order and throws NullPointerException naming the first missing one. Only when all five are
 * found does it cast the root and build the binding.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavia.smscaster.R;

public final class ViewContactBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvContactLine;
    /**
     * The four button fields share a type, so their positions in the constructor and in bind's
     * call must stay aligned as call, email, website, whatsapp. A swap compiles and wires the
     * wrong view.
     */
    public final Button btnCall, btnEmail, btnWebsite, btnWhatsapp;

    private ViewContactBinding(LinearLayout rootView,
            Button btnCall,
            Button btnEmail,
            Button btnWebsite,
            Button btnWhatsapp,
            TextView tvContactLine) {
        this.rootView = rootView;
        this.btnCall = btnCall;
        this.btnEmail = btnEmail;
        this.btnWebsite = btnWebsite;
        this.btnWhatsapp = btnWhatsapp;
        this.tvContactLine = tvContactLine;
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    public static ViewContactBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. Given a parent with false, the root
     * takes its layout params but is left unattached.
     */
    public static ViewContactBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_contact, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ViewContactBinding bind(View rootView) {
        int id;
        id = R.id.btnCall; Button btnCall = ViewBindings.findChildViewById(rootView, id);
        if (btnCall == null) return fail(rootView, id);
        id = R.id.btnEmail; Button btnEmail = ViewBindings.findChildViewById(rootView, id);
        if (btnEmail == null) return fail(rootView, id);
        id = R.id.btnWebsite; Button btnWebsite = ViewBindings.findChildViewById(rootView, id);
        if (btnWebsite == null) return fail(rootView, id);
        id = R.id.btnWhatsapp; Button btnWhatsapp = ViewBindings.findChildViewById(rootView, id);
        if (btnWhatsapp == null) return fail(rootView, id);
        id = R.id.tvContactLine; TextView tvContactLine = ViewBindings.findChildViewById(rootView, id);
        if (tvContactLine == null) return fail(rootView, id);
        // The LinearLayout cast runs last, so a root of another type gives ClassCastException
        // instead of a missing-view error.
        return new ViewContactBinding((LinearLayout) rootView,
                btnCall, btnEmail, btnWebsite, btnWhatsapp, tvContactLine);
    }

    /**
     * This never returns, and the return type exists so bind can write return fail(...).
     */
    private static ViewContactBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
