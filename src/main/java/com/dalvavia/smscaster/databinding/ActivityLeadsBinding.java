/*
 * Binds the activity_leads layout to typed fields: three buttons, two text inputs, a LinearLayout
 * container for rules and four status text views, all under a ScrollView. inflate creates the tree
 * and calls bind. bind looks up each of the ten views by id in turn and builds the object only
 * when all are present. Otherwise it throws with the name of the first one missing, so a layout
 * edit that drops or renames an id shows up the first time the screen is bound.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavia.smscaster.R;

/**
 * The root is kept private and exposed only through getRoot. The ten view fields are public and
 * final, and are set once by the constructor.
 */
public final class ActivityLeadsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAddRule;

  @NonNull
  public final Button btnSync;

  @NonNull
  public final Button btnTest;

  @NonNull
  public final EditText etToken;

  @NonNull
  public final EditText etUrl;

  /**
   * A plain LinearLayout rather than a list widget, so any rows placed in it must be added as
   * child views by the caller.
   */
  @NonNull
  public final LinearLayout llRules;

  @NonNull
  public final TextView tvAuto;

  @NonNull
  public final TextView tvNoRules;

  @NonNull
  public final TextView tvSync;

  @NonNull
  public final TextView tvTest;

  private ActivityLeadsBinding(@NonNull ScrollView rootView, @NonNull Button btnAddRule,
      @NonNull Button btnSync, @NonNull Button btnTest, @NonNull EditText etToken,
      @NonNull EditText etUrl, @NonNull LinearLayout llRules, @NonNull TextView tvAuto,
      @NonNull TextView tvNoRules, @NonNull TextView tvSync, @NonNull TextView tvTest) {
    this.rootView = rootView;
    this.btnAddRule = btnAddRule;
    this.btnSync = btnSync;
    this.btnTest = btnTest;
    this.etToken = etToken;
    this.etUrl = etUrl;
    this.llRules = llRules;
    this.tvAuto = tvAuto;
    this.tvNoRules = tvNoRules;
    this.tvSync = tvSync;
    this.tvTest = tvTest;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLeadsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must attach the root itself, for example by
    // setting it as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLeadsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the root passed to bind is the layout root. Requesting
    // an attach with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_leads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLeadsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    // Order of checks: btnAddRule, btnSync, btnTest, etToken, etUrl, llRules, tvAuto, tvNoRules,
    // tvSync, tvTest. For example, with etUrl and tvTest both missing, the exception names etUrl.
    missingId: {
      id = R.id.btnAddRule;
      Button btnAddRule = ViewBindings.findChildViewById(rootView, id);
      if (btnAddRule == null) {
        break missingId;
      }

      id = R.id.btnSync;
      Button btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.btnTest;
      Button btnTest = ViewBindings.findChildViewById(rootView, id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.etToken;
      EditText etToken = ViewBindings.findChildViewById(rootView, id);
      if (etToken == null) {
        break missingId;
      }

      id = R.id.etUrl;
      EditText etUrl = ViewBindings.findChildViewById(rootView, id);
      if (etUrl == null) {
        break missingId;
      }

      id = R.id.llRules;
      // findChildViewById searches the views below rootView, so the root itself never counts as a
      // match for one of these ids.
      LinearLayout llRules = ViewBindings.findChildViewById(rootView, id);
      if (llRules == null) {
        break missingId;
      }

      id = R.id.tvAuto;
      TextView tvAuto = ViewBindings.findChildViewById(rootView, id);
      if (tvAuto == null) {
        break missingId;
      }

      id = R.id.tvNoRules;
      TextView tvNoRules = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRules == null) {
        break missingId;
      }

      id = R.id.tvSync;
      TextView tvSync = ViewBindings.findChildViewById(rootView, id);
      if (tvSync == null) {
        break missingId;
      }

      id = R.id.tvTest;
      TextView tvTest = ViewBindings.findChildViewById(rootView, id);
      if (tvTest == null) {
        break missingId;
      }

      // Casting requires the layout root to be a ScrollView, otherwise a ClassCastException is
      // raised.
      return new ActivityLeadsBinding((ScrollView) rootView, btnAddRule, btnSync, btnTest, etToken,
          etUrl, llRules, tvAuto, tvNoRules, tvSync, tvTest);
    }
    // Converts the numeric id to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
