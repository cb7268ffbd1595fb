/*
 * Holds typed references to the settings screen's views, all found under a ScrollView root. Both
 * inflate overloads inflate R.layout.activity_settings and pass the root to bind. A caller can
 * also call bind directly on a view that already holds that layout. bind looks up all eleven child
 * IDs before it builds the object, so a returned binding never has a null field, and the first
 * missing ID stops the lookup with an exception.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.dalvavia.smscaster.R;

// Binds res/layout/activity_settings.xml IDs onto a ScrollView root.
public final class ActivitySettingsBinding implements ViewBinding {
    /**
     * This field is private and is exposed through getRoot, whose return type is narrowed to
     * ScrollView so callers need no cast.
     */
    private final ScrollView rootView;
    public final MaterialSwitch swSpread;
    public final Spinner spSim;
    public final EditText etMin, etMax, etLimit, etGap;
    public final Button btnSave, btnStart, btnEnd, btnBattery;
    public final TextView tvHint;

    /**
     * The constructor is private, so instances come only from bind, after every view has been
     * found. The four EditText parameters and the four Button parameters are matched by position
     * alone, so reordering them here or in bind's call swaps views without a compile error.
     */
    private ActivitySettingsBinding(ScrollView rootView,
            MaterialSwitch swSpread,
            Spinner spSim,
            EditText etMin,
            EditText etMax,
            EditText etLimit,
            EditText etGap,
            Button btnSave,
            Button btnStart,
            Button btnEnd,
            Button btnBattery,
            TextView tvHint) {
        this.rootView = rootView;
        this.swSpread = swSpread;
        this.spSim = spSim;
        this.etMin = etMin;
        this.etMax = etMax;
        this.etLimit = etLimit;
        this.etGap = etGap;
        this.btnSave = btnSave;
        this.btnStart = btnStart;
        this.btnEnd = btnEnd;
        this.btnBattery = btnBattery;
        this.tvHint = tvHint;
    }

    @Override
    public ScrollView getRoot() { return rootView; }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The inflater is always called with attach set to false, and attaching is done by addView
        // below. A non-null parent still lets the inflater build layout params from it.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        // parent must be non-null when attachToParent is true, or addView is called on null.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Each lookup stores its ID in id first, so fail can name the exact resource. Lookups run in
     * alphabetical ID order, so if both btnEnd and etGap are absent, the message names btnEnd.
     */
    public static ActivitySettingsBinding bind(View rootView) {
        int id;
        id = R.id.btnBattery; Button btnBattery = ViewBindings.findChildViewById(rootView, id);
        if (btnBattery == null) return fail(rootView, id);
        id = R.id.btnEnd; Button btnEnd = ViewBindings.findChildViewById(rootView, id);
        if (btnEnd == null) return fail(rootView, id);
        id = R.id.btnSave; Button btnSave = ViewBindings.findChildViewById(rootView, id);
        if (btnSave == null) return fail(rootView, id);
        id = R.id.btnStart; Button btnStart = ViewBindings.findChildViewById(rootView, id);
        if (btnStart == null) return fail(rootView, id);
        id = R.id.etGap; EditText etGap = ViewBindings.findChildViewById(rootView, id);
        if (etGap == null) return fail(rootView, id);
        id = R.id.etLimit; EditText etLimit = ViewBindings.findChildViewById(rootView, id);
        if (etLimit == null) return fail(rootView, id);
        id = R.id.etMax; EditText etMax = ViewBindings.findChildViewById(rootView, id);
        if (etMax == null) return fail(rootView, id);
        id = R.id.etMin; EditText etMin = ViewBindings.findChildViewById(rootView, id);
        if (etMin == null) return fail(rootView, id);
        id = R.id.spSim; Spinner spSim = ViewBindings.findChildViewById(rootView, id);
        if (spSim == null) return fail(rootView, id);
        id = R.id.swSpread; MaterialSwitch swSpread = ViewBindings.findChildViewById(rootView, id);
        if (swSpread == null) return fail(rootView, id);
        id = R.id.tvHint; TextView tvHint = ViewBindings.findChildViewById(rootView, id);
        if (tvHint == null) return fail(rootView, id);
        // The cast runs only after every lookup succeeds, so a root that is not a ScrollView
        // throws ClassCastException here rather than a missing-view error.
        return new ActivitySettingsBinding((ScrollView) rootView,
                swSpread, spSim, etMin, etMax, etLimit, etGap,
                btnSave, btnStart, btnEnd, btnBattery, tvHint);
    }

    /**
     * The return type is only there so bind can exit with return fail(...). It always throws
     * NullPointerException carrying the ID's full resource name.
     */
    private static ActivitySettingsBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
