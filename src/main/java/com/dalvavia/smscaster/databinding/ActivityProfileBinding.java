/*
 * Binds the profile form (activity_profile) under a ScrollView root: five text fields and the save button.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavia.smscaster.R;

/**
 * Gives the profile form its five text fields and save button as fields; it is built only through
 * inflate or bind.
 */
public final class ActivityProfileBinding implements ViewBinding {
    private final ScrollView rootView;
    public final Button btnSave;
    /**
     * Final and filled once by the constructor; none is null after bind succeeds.
     */
    public final EditText etCompany, etContact, etEmail, etName, etSignature;

    private ActivityProfileBinding(ScrollView rootView,
            Button btnSave,
            EditText etCompany,
            EditText etContact,
            EditText etEmail,
            EditText etName,
            EditText etSignature) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.etCompany = etCompany;
        this.etContact = etContact;
        this.etEmail = etEmail;
        this.etName = etName;
        this.etSignature = etSignature;
    }

    @Override
    public ScrollView getRoot() { return rootView; }

    /**
     * Inflates with no parent and without attaching, the usual form for a whole-screen layout.
     */
    public static ActivityProfileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches, so bind always gets the layout root; the root is added to parent
     * only when attachToParent is true, and parent must then be non-null.
     */
    public static ActivityProfileBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_profile, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Checks the six ids in a fixed order and throws at the first missing one; a wrong view class
     * or a non-ScrollView root fails with ClassCastException instead.
     */
    public static ActivityProfileBinding bind(View rootView) {
        int id;
        id = R.id.btnSave; Button btnSave = ViewBindings.findChildViewById(rootView, id);
        if (btnSave == null) return fail(rootView, id);
        id = R.id.etCompany; EditText etCompany = ViewBindings.findChildViewById(rootView, id);
        if (etCompany == null) return fail(rootView, id);
        id = R.id.etContact; EditText etContact = ViewBindings.findChildViewById(rootView, id);
        if (etContact == null) return fail(rootView, id);
        id = R.id.etEmail; EditText etEmail = ViewBindings.findChildViewById(rootView, id);
        if (etEmail == null) return fail(rootView, id);
        id = R.id.etName; EditText etName = ViewBindings.findChildViewById(rootView, id);
        if (etName == null) return fail(rootView, id);
        id = R.id.etSignature; EditText etSignature = ViewBindings.findChildViewById(rootView, id);
        if (etSignature == null) return fail(rootView, id);
        return new ActivityProfileBinding((ScrollView) rootView,
                btnSave, etCompany, etContact, etEmail, etName, etSignature);
    }

    /**
     * Always throws NullPointerException naming the missing id, so the declared return value is
     * never produced.
     */
    private static ActivityProfileBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
