/*
 * Gives one recipient row's three text views as final fields under a LinearLayout root. inflate
 * creates the layout and hands it to bind. bind finds tvPhone, tvStatus and tvSub in that order
 * and throws NullPointerException naming the first missing ID, so no field ends up null.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavia.smscaster.R;

// Binds R.layout.item_recipient.
public final class ItemRecipientBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * All three fields are TextViews, so bind's argument order must match the constructor's phone,
     * status, sub order. A swap still compiles.
     */
    public final TextView tvPhone, tvStatus, tvSub;

    private ItemRecipientBinding(LinearLayout rootView,
            TextView tvPhone,
            TextView tvStatus,
            TextView tvSub) {
        this.rootView = rootView;
        this.tvPhone = tvPhone;
        this.tvStatus = tvStatus;
        this.tvSub = tvSub;
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    public static ItemRecipientBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRecipientBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attach is always false here, and attaching happens through addView below, which needs
        // parent to be non-null.
        View root = inflater.inflate(R.layout.item_recipient, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemRecipientBinding bind(View rootView) {
        int id;
        id = R.id.tvPhone; TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
        if (tvPhone == null) return fail(rootView, id);
        id = R.id.tvStatus; TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvStatus == null) return fail(rootView, id);
        id = R.id.tvSub; TextView tvSub = ViewBindings.findChildViewById(rootView, id);
        if (tvSub == null) return fail(rootView, id);
        return new ItemRecipientBinding((LinearLayout) rootView, tvPhone, tvStatus, tvSub);
    }

    /**
     * This always throws, and its return type only lets bind write return fail(...).
     */
    private static ItemRecipientBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
