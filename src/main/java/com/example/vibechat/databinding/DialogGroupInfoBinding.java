/*
 * Binds the small group info dialog, which has a title, a body and a close text view. inflate
 * builds R.layout.dialog_group_info and passes the root to bind. bind resolves the three children
 * and wraps them with the LinearLayout root. Callers set the title and body text through the
 * public fields and hook a click listener to the close view.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogGroupInfoBinding implements ViewBinding {
  /**
   * The layout root, cast from a plain View in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupInfoDialogBody;

  @NonNull
  public final TextView groupInfoDialogClose;

  @NonNull
  public final TextView groupInfoDialogTitle;

  private DialogGroupInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupInfoDialogBody, @NonNull TextView groupInfoDialogClose,
      @NonNull TextView groupInfoDialogTitle) {
    this.rootView = rootView;
    this.groupInfoDialogBody = groupInfoDialogBody;
    this.groupInfoDialogClose = groupInfoDialogClose;
    this.groupInfoDialogTitle = groupInfoDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Produces a detached root for the caller to attach.
   */
  @NonNull
  public static DialogGroupInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the call returns the layout root and not parent; attaching
    // follows separately.
    View root = inflater.inflate(R.layout.dialog_group_info, parent, false);
    if (attachToParent) {
      // Fails with a NullPointerException if asked to attach to a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    // Body, close, then title: if both the body and the title are missing, the body's id is the
    // one reported.
    missingId: {
      id = R.id.group_info_dialog_body;
      TextView groupInfoDialogBody = ViewBindings.findChildViewById(rootView, id);
      if (groupInfoDialogBody == null) {
        break missingId;
      }

      id = R.id.group_info_dialog_close;
      TextView groupInfoDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (groupInfoDialogClose == null) {
        break missingId;
      }

      id = R.id.group_info_dialog_title;
      TextView groupInfoDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupInfoDialogTitle == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed.
      return new DialogGroupInfoBinding((LinearLayout) rootView, groupInfoDialogBody,
          groupInfoDialogClose, groupInfoDialogTitle);
    }
    // Turns the failed id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
