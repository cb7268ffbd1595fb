/*
 * Holds the four text views of a rule card whose root is a MaterialCardView. Inflating
 * R.layout.item_rule goes through bind, which looks up tvError, tvInfo, tvName and tvStats in that
 * order. It stops with an exception at the first one missing and otherwise builds the binding with
 * every field set.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dalvavia.smscaster.R;

public final class ItemRuleBinding implements ViewBinding {
    private final MaterialCardView rootView;
    /**
     * All four fields have the same type. The constructor takes them as name, info, stats, error,
     * which differs from the lookup order, and a mismatched argument in bind would compile and
     * bind the wrong view.
     */
    public final TextView tvName, tvInfo, tvStats, tvError;

    private ItemRuleBinding(MaterialCardView rootView,
            TextView tvName,
            TextView tvInfo,
            TextView tvStats,
            TextView tvError) {
        this.rootView = rootView;
        this.tvName = tvName;
        this.tvInfo = tvInfo;
        this.tvStats = tvStats;
        this.tvError = tvError;
    }

    @Override
    public MaterialCardView getRoot() { return rootView; }

    /**
     * This inflates without a parent, so the card gets no layout params from a container and is
     * not attached.
     */
    public static ItemRuleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRuleBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_rule, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemRuleBinding bind(View rootView) {
        int id;
        id = R.id.tvError; TextView tvError = ViewBindings.findChildViewById(rootView, id);
        if (tvError == null) return fail(rootView, id);
        id = R.id.tvInfo; TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
        if (tvInfo == null) return fail(rootView, id);
        id = R.id.tvName; TextView tvName = ViewBindings.findChildViewById(rootView, id);
        if (tvName == null) return fail(rootView, id);
        id = R.id.tvStats; TextView tvStats = ViewBindings.findChildViewById(rootView, id);
        if (tvStats == null) return fail(rootView, id);
        // The card cast is the last step, so a root of another view type throws ClassCastException
        // here.
        return new ItemRuleBinding((MaterialCardView) rootView, tvName, tvInfo, tvStats, tvError);
    }

    /**
     * This never returns normally. The message gives the missing ID's full resource name.
     */
    private static ItemRuleBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
