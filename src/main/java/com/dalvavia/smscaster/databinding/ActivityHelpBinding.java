/*
 * Wraps the activity_help layout, a ScrollView holding a sample button and a help text view, in an
 * object with typed fields. inflate builds the tree and passes it to bind, and bind throws if
 * either view is missing.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavia.smscaster.R;

/**
 * getRoot returns the ScrollView, which callers set as content. The two public fields stay valid
 * for as long as that tree lives.
 */
public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSample;

  @NonNull
  public final TextView tvHelp;

  private ActivityHelpBinding(@NonNull ScrollView rootView, @NonNull Button btnSample,
      @NonNull TextView tvHelp) {
    this.rootView = rootView;
    this.btnSample = btnSample;
    this.tvHelp = tvHelp;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating, so bind sees the layout root, not the
    // parent. A null parent with true throws at addView.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    // btnSample is looked up first, then tvHelp. The id of whichever is found missing first is
    // left in id.
    missingId: {
      id = R.id.btnSample;
      Button btnSample = ViewBindings.findChildViewById(rootView, id);
      if (btnSample == null) {
        break missingId;
      }

      id = R.id.tvHelp;
      TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast fails.
      return new ActivityHelpBinding((ScrollView) rootView, btnSample, tvHelp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
