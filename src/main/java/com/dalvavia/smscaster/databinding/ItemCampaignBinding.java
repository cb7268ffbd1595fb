/*
 * Binds one campaign list item: a MaterialCardView root holding a progress bar and two text views.
 * The inflate overloads inflate R.layout.item_campaign and send the root to bind. bind requires
 * all three children and throws on the first absent one.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dalvavia.smscaster.R;

public final class ItemCampaignBinding implements ViewBinding {
    private final MaterialCardView rootView;
    public final ProgressBar pb;
    public final TextView tvName, tvInfo;

    private ItemCampaignBinding(MaterialCardView rootView,
            ProgressBar pb,
            TextView tvName,
            TextView tvInfo) {
        this.rootView = rootView;
        this.pb = pb;
        this.tvName = tvName;
        this.tvInfo = tvInfo;
    }

    @Override
    public MaterialCardView getRoot() { return rootView; }

    public static ItemCampaignBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing a parent with attachToParent false gives the card layout params from that parent
     * without adding it. Passing true adds it through addView, which needs a non-null parent.
     */
    public static ItemCampaignBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_campaign, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Lookups run pb, tvInfo, tvName, so if several are missing, the exception names the first in
     * that order.
     */
    public static ItemCampaignBinding bind(View rootView) {
        int id;
        id = R.id.pb; ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
        if (pb == null) return fail(rootView, id);
        id = R.id.tvInfo; TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
        if (tvInfo == null) return fail(rootView, id);
        id = R.id.tvName; TextView tvName = ViewBindings.findChildViewById(rootView, id);
        if (tvName == null) return fail(rootView, id);
        // The cast to MaterialCardView runs after the lookups, so a wrong root type throws
        // ClassCastException rather than the missing-view error.
        return new ItemCampaignBinding((MaterialCardView) rootView, pb, tvName, tvInfo);
    }

    private static ItemCampaignBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
