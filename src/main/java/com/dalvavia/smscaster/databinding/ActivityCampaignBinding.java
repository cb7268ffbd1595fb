/*
 * Holds typed references to the views of the activity_campaign layout. inflate builds the view
 * tree and passes its root to bind, which finds eight required views by id and stores them in
 * final fields. Callers use getRoot as the screen's content and the public fields to reach its
 * buttons, list, filter spinner and text views. If any view is missing, bind throws rather than
 * returning a partly filled object.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavia.smscaster.R;

/**
 * All fields are set once, by the private constructor, and are non-null, so callers need no
 * lookups or null checks afterwards.
 */
public final class ActivityCampaignBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnExport;

  @NonNull
  public final Button btnPause;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final Spinner spFilter;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvSummary;

  private ActivityCampaignBinding(@NonNull LinearLayout rootView, @NonNull Button btnDelete,
      @NonNull Button btnExport, @NonNull Button btnPause, @NonNull Button btnRetry,
      @NonNull RecyclerView rv, @NonNull Spinner spFilter, @NonNull TextView tvMessage,
      @NonNull TextView tvSummary) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnExport = btnExport;
    this.btnPause = btnPause;
    this.btnRetry = btnRetry;
    this.rv = rv;
    this.spFilter = spFilter;
    this.tvMessage = tvMessage;
    this.tvSummary = tvSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCampaignBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root comes back detached and has no layout parameters
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCampaignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so bind always gets the layout's own root rather than
    // the parent. Attaching is done by hand, and passing true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_campaign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCampaignBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    // Lookups run in a fixed order: btnDelete, btnExport, btnPause, btnRetry, rv, spFilter,
    // tvMessage, tvSummary. If both btnPause and rv are missing, only btnPause is reported.
    missingId: {
      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnExport;
      Button btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnPause;
      Button btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.spFilter;
      Spinner spFilter = ViewBindings.findChildViewById(rootView, id);
      if (spFilter == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvSummary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ActivityCampaignBinding((LinearLayout) rootView, btnDelete, btnExport, btnPause,
          btnRetry, rv, spFilter, tvMessage, tvSummary);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view, for example ending in id/tvSummary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
