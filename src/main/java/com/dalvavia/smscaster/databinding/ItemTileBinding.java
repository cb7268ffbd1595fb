/*
 * Binds a tile made of a MaterialCardView holding two text views. inflate loads
 * R.layout.item_tile, optionally adds it to the given parent, and passes it to bind. bind requires
 * both tvIcon and tvLabel and throws for the first one absent.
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

public final class ItemTileBinding implements ViewBinding {
    private final MaterialCardView rootView;
    /**
     * Both are TextViews, so the constructor call in bind must keep the icon-then-label order or
     * the two are silently swapped.
     */
    public final TextView tvIcon, tvLabel;

    private ItemTileBinding(MaterialCardView rootView,
            TextView tvIcon,
            TextView tvLabel) {
        this.rootView = rootView;
        this.tvIcon = tvIcon;
        this.tvLabel = tvLabel;
    }

    @Override
    public MaterialCardView getRoot() { return rootView; }

    public static ItemTileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemTileBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attach stays false in the inflater call. With attachToParent true, the root is added
        // through addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.item_tile, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemTileBinding bind(View rootView) {
        int id;
        id = R.id.tvIcon; TextView tvIcon = ViewBindings.findChildViewById(rootView, id);
        if (tvIcon == null) return fail(rootView, id);
        id = R.id.tvLabel; TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
        if (tvLabel == null) return fail(rootView, id);
        return new ItemTileBinding((MaterialCardView) rootView, tvIcon, tvLabel);
    }

    /**
     * This always throws, and it is typed as returning the binding only so bind can return its
     * call.
     */
    private static ItemTileBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
