/*
 * Binds the sending-status screen (activity_sending) under a ScrollView root: the status chip and note, the
 * campaign, number and daily lines, the progress bar and text, the countdown and the Stop and Campaign buttons.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavia.smscaster.R;

/**
 * Gives the sending-status screen its views as fields; bind fills them all or throws, so a live
 * binding never has a gap.
 */
public final class ActivitySendingBinding implements ViewBinding {
    private final ScrollView rootView;
    public final Button btnCampaign, btnStop;
    public final ProgressBar pb;
    /**
     * Seven text views for the chip, countdown and lines; each is final and set once in the
     * constructor.
     */
    public final TextView tvCampaign, tvChip, tvCountdown, tvNote, tvNumber, tvProgress, tvToday;

    /**
     * Only stores the references bind has already found and checked.
     */
    private ActivitySendingBinding(ScrollView rootView,
            Button btnCampaign,
            Button btnStop,
            ProgressBar pb,
            TextView tvCampaign,
            TextView tvChip,
            TextView tvCountdown,
            TextView tvNote,
            TextView tvNumber,
            TextView tvProgress,
            TextView tvToday) {
        this.rootView = rootView;
        this.btnCampaign = btnCampaign;
        this.btnStop = btnStop;
        this.pb = pb;
        this.tvCampaign = tvCampaign;
        this.tvChip = tvChip;
        this.tvCountdown = tvCountdown;
        this.tvNote = tvNote;
        this.tvNumber = tvNumber;
        this.tvProgress = tvProgress;
        this.tvToday = tvToday;
    }

    @Override
    public ScrollView getRoot() { return rootView; }

    /**
     * Uses no parent and no attaching, so the root's layout_ attributes are not resolved against
     * any container yet.
     */
    public static ActivitySendingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is never asked to attach, so the returned view is always the layout root; it is
     * added to parent afterwards only when attachToParent is true, and parent must then be
     * non-null.
     */
    public static ActivitySendingBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_sending, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Looks up the ten views under rootView in alphabetical order of id and throws at the first
     * missing one; a found view of the wrong class, or a root that is not a ScrollView, fails with
     * ClassCastException.
     */
    public static ActivitySendingBinding bind(View rootView) {
        // Reassigned before each lookup so fail reports the id that was just searched for.
        int id;
        id = R.id.btnCampaign; Button btnCampaign = ViewBindings.findChildViewById(rootView, id);
        if (btnCampaign == null) return fail(rootView, id);
        id = R.id.btnStop; Button btnStop = ViewBindings.findChildViewById(rootView, id);
        if (btnStop == null) return fail(rootView, id);
        id = R.id.pb; ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
        if (pb == null) return fail(rootView, id);
        id = R.id.tvCampaign; TextView tvCampaign = ViewBindings.findChildViewById(rootView, id);
        if (tvCampaign == null) return fail(rootView, id);
        id = R.id.tvChip; TextView tvChip = ViewBindings.findChildViewById(rootView, id);
        if (tvChip == null) return fail(rootView, id);
        id = R.id.tvCountdown; TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
        if (tvCountdown == null) return fail(rootView, id);
        id = R.id.tvNote; TextView tvNote = ViewBindings.findChildViewById(rootView, id);
        if (tvNote == null) return fail(rootView, id);
        id = R.id.tvNumber; TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
        if (tvNumber == null) return fail(rootView, id);
        id = R.id.tvProgress; TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
        if (tvProgress == null) return fail(rootView, id);
        id = R.id.tvToday; TextView tvToday = ViewBindings.findChildViewById(rootView, id);
        if (tvToday == null) return fail(rootView, id);
        return new ActivitySendingBinding((ScrollView) rootView,
                btnCampaign, btnStop, pb, tvCampaign, tvChip, tvCountdown,
                tvNote, tvNumber, tvProgress, tvToday);
    }

    /**
     * The declared return type exists only for return fail(...) in bind; it always throws
     * NullPointerException with the full resource name of the missing id.
     */
    private static ActivitySendingBinding fail(View v, int id) {
        throw new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
