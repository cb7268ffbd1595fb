/*
 * Binds the home screen (activity_main) under a ScrollView root: the licence line, the auto-send switch,
 * the Run now, Live, Resume and Update buttons, today's count and bar, the status line and the tile grid.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.dalvavia.smscaster.R;

/**
 * Holds the home screen's views, each found once by bind, so callers reach them as fields instead
 * of repeated lookups; the private constructor leaves inflate and bind as the only ways to get
 * one.
 */
public final class ActivityMainBinding implements ViewBinding {
    private final ScrollView rootView;
    /**
     * Every public field is final and non-null once bind returns, because bind throws before
     * construction if any view is missing.
     */
    public final Button btnLive, btnResume, btnRunNow, btnUpdate;
    public final GridLayout grid;
    public final ProgressBar pbToday;
    public final MaterialSwitch swAuto;
    public final TextView tvLicence, tvStatus, tvToday;

    private ActivityMainBinding(ScrollView rootView,
            Button btnLive,
            Button btnResume,
            Button btnRunNow,
            Button btnUpdate,
            GridLayout grid,
            ProgressBar pbToday,
            MaterialSwitch swAuto,
            TextView tvLicence,
            TextView tvStatus,
            TextView tvToday) {
        this.rootView = rootView;
        this.btnLive = btnLive;
        this.btnResume = btnResume;
        this.btnRunNow = btnRunNow;
        this.btnUpdate = btnUpdate;
        this.grid = grid;
        this.pbToday = pbToday;
        this.swAuto = swAuto;
        this.tvLicence = tvLicence;
        this.tvStatus = tvStatus;
        this.tvToday = tvToday;
    }

    @Override
    public ScrollView getRoot() { return rootView; }

    /**
     * Inflates with no parent, so the layout_ attributes on the root element are not turned into
     * layout parameters until the root is placed in a container.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToParent false so that bind receives the layout root itself, then
     * adds it to parent only when asked; parent must not be null when attachToParent is true, or
     * addView throws.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Looks up each view under rootView by id in a fixed order and stops at the first one that is
     * missing; a view found with another class fails its assignment with ClassCastException, and a
     * root that is not a ScrollView fails the final cast the same way.
     */
    public static ActivityMainBinding bind(View rootView) {
        int id;
        id = R.id.btnLive; Button btnLive = ViewBindings.findChildViewById(rootView, id);
        if (btnLive == null) return fail(rootView, id);
        id = R.id.btnResume; Button btnResume = ViewBindings.findChildViewById(rootView, id);
        if (btnResume == null) return fail(rootView, id);
        id = R.id.btnRunNow; Button btnRunNow = ViewBindings.findChildViewById(rootView, id);
        if (btnRunNow == null) return fail(rootView, id);
        id = R.id.btnUpdate; Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
        if (btnUpdate == null) return fail(rootView, id);
        id = R.id.grid; GridLayout grid = ViewBindings.findChildViewById(rootView, id);
        if (grid == null) return fail(rootView, id);
        id = R.id.pbToday; ProgressBar pbToday = ViewBindings.findChildViewById(rootView, id);
        if (pbToday == null) return fail(rootView, id);
        id = R.id.swAuto; MaterialSwitch swAuto = ViewBindings.findChildViewById(rootView, id);
        if (swAuto == null) return fail(rootView, id);
        id = R.id.tvLicence; TextView tvLicence = ViewBindings.findChildViewById(rootView, id);
        if (tvLicence == null) return fail(rootView, id);
        id = R.id.tvStatus; TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvStatus == null) return fail(rootView, id);
        id = R.id.tvToday; TextView tvToday = ViewBindings.findChildViewById(rootView, id);
        if (tvToday == null) return fail(rootView, id);
        return new ActivityMainBinding((ScrollView) rootView,
                btnLive, btnResume, btnRunNow, btnUpdate, grid, pbToday,
                swAuto, tvLicence, tvStatus, tvToday);
    }

    /**
     * Declared to return the binding only so bind can write return fail(...); it never returns,
     * always throwing NullPointerException whose message carries the full resource name of the
     * missing id.
     */
    private static ActivityMainBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
