/*
 * Binds the join-group dialog: a title, an input field, and join and cancel text views. inflate
 * builds R.layout.dialog_group_join and sends the root to bind. bind checks the four ids in order
 * and wraps the found views with the LinearLayout root. Callers take the entered value from
 * groupJoinInput and attach handlers to the two action views.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogGroupJoinBinding implements ViewBinding {
  /**
   * bind casts the incoming root to this type, so the layout must start with a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupJoinBtn;

  @NonNull
  public final TextView groupJoinCancelBtn;

  @NonNull
  public final EditText groupJoinInput;

  @NonNull
  public final TextView groupJoinTitle;

  private DialogGroupJoinBinding(@NonNull LinearLayout rootView, @NonNull TextView groupJoinBtn,
      @NonNull TextView groupJoinCancelBtn, @NonNull EditText groupJoinInput,
      @NonNull TextView groupJoinTitle) {
    this.rootView = rootView;
    this.groupJoinBtn = groupJoinBtn;
    this.groupJoinCancelBtn = groupJoinCancelBtn;
    this.groupJoinInput = groupJoinInput;
    this.groupJoinTitle = groupJoinTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupJoinBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is detached; the dialog code must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupJoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from returning parent, so bind always gets the layout's own
    // root.
    View root = inflater.inflate(R.layout.dialog_group_join, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupJoinBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    // The join view is checked before the cancel view, so when both are missing the error names
    // group_join_btn.
    missingId: {
      id = R.id.group_join_btn;
      TextView groupJoinBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupJoinBtn == null) {
        break missingId;
      }

      id = R.id.group_join_cancel_btn;
      TextView groupJoinCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupJoinCancelBtn == null) {
        break missingId;
      }

      id = R.id.group_join_input;
      EditText groupJoinInput = ViewBindings.findChildViewById(rootView, id);
      if (groupJoinInput == null) {
        break missingId;
      }

      id = R.id.group_join_title;
      TextView groupJoinTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupJoinTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups returned a view.
      return new DialogGroupJoinBinding((LinearLayout) rootView, groupJoinBtn, groupJoinCancelBtn,
          groupJoinInput, groupJoinTitle);
    }
    // Converts the first missing id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
