/*
 * Gives typed access to the activity_licence layout under a ScrollView: two buttons, a key input,
 * three status text views and an included contact section. inflate builds the tree and calls bind.
 * bind finds each view by id, wraps the contact view in its own ViewContactBinding, and throws
 * with the first missing id if any view is absent.
 */
package com.dalvavia.smscaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavia.smscaster.R;

public final class ActivityLicenceBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnActivate;

  @NonNull
  public final Button btnCopy;

  /**
   * Unlike the other fields, this holds a nested binding object, not a View. Its inner views are
   * reached through it.
   */
  @NonNull
  public final ViewContactBinding contact;

  @NonNull
  public final EditText etKey;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvLicStatus;

  @NonNull
  public final TextView tvResult;

  private ActivityLicenceBinding(@NonNull ScrollView rootView, @NonNull Button btnActivate,
      @NonNull Button btnCopy, @NonNull ViewContactBinding contact, @NonNull EditText etKey,
      @NonNull TextView tvDevice, @NonNull TextView tvLicStatus, @NonNull TextView tvResult) {
    this.rootView = rootView;
    this.btnActivate = btnActivate;
    this.btnCopy = btnCopy;
    this.contact = contact;
    this.etKey = etKey;
    this.tvDevice = tvDevice;
    this.tvLicStatus = tvLicStatus;
    this.tvResult = tvResult;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and false, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done manually after inflation so bind works on the layout root. With
    // attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_licence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicenceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    // Lookup order: btnActivate, btnCopy, contact, etKey, tvDevice, tvLicStatus, tvResult. The
    // first one missing is reported.
    missingId: {
      id = R.id.btnActivate;
      Button btnActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      Button btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.contact;
      // Typed only as View, since it is handed straight to ViewContactBinding.bind rather than
      // stored.
      View contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }
      // Runs before etKey and the later views are checked, so any exception thrown by this nested
      // bind surfaces ahead of a missing-view error for them.
      ViewContactBinding binding_contact = ViewContactBinding.bind(contact);

      id = R.id.etKey;
      EditText etKey = ViewBindings.findChildViewById(rootView, id);
      if (etKey == null) {
        break missingId;
      }

      id = R.id.tvDevice;
      TextView tvDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice == null) {
        break missingId;
      }

      id = R.id.tvLicStatus;
      TextView tvLicStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLicStatus == null) {
        break missingId;
      }

      id = R.id.tvResult;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      // Requires the root to be a ScrollView, or this cast throws. The nested binding is stored in
      // place of the raw contact view.
      return new ActivityLicenceBinding((ScrollView) rootView, btnActivate, btnCopy, binding_contact,
          etKey, tvDevice, tvLicStatus, tvResult);
    }
    // Names the missing view by resource name so the failing id can be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
