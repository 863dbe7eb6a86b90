/*
 * Binds the group invite dialog: a title, an input field, and send and cancel text views. The
 * inflate overloads build R.layout.dialog_group_invite and pass the root to bind. bind finds each
 * child by id, stops at the first one it cannot find, and otherwise returns an instance holding
 * the LinearLayout root. Callers read the invite text from groupInviteInput and handle clicks on
 * the two action views.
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

public final class DialogGroupInviteBinding implements ViewBinding {
  /**
   * The outermost view of the layout; bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupInviteCancelBtn;

  @NonNull
  public final EditText groupInviteInput;

  @NonNull
  public final TextView groupInviteSendBtn;

  @NonNull
  public final TextView groupInviteTitle;

  private DialogGroupInviteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupInviteCancelBtn, @NonNull EditText groupInviteInput,
      @NonNull TextView groupInviteSendBtn, @NonNull TextView groupInviteTitle) {
    this.rootView = rootView;
    this.groupInviteCancelBtn = groupInviteCancelBtn;
    this.groupInviteInput = groupInviteInput;
    this.groupInviteSendBtn = groupInviteSendBtn;
    this.groupInviteTitle = groupInviteTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupInviteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the caller receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is called with false so it returns the inflated root for bind, while a given parent
    // still provides layout params.
    View root = inflater.inflate(R.layout.dialog_group_invite, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupInviteBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    // The cancel view is checked first, so a layout that lacks both the cancel and send views
    // reports group_invite_cancel_btn.
    missingId: {
      id = R.id.group_invite_cancel_btn;
      TextView groupInviteCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupInviteCancelBtn == null) {
        break missingId;
      }

      id = R.id.group_invite_input;
      EditText groupInviteInput = ViewBindings.findChildViewById(rootView, id);
      if (groupInviteInput == null) {
        break missingId;
      }

      id = R.id.group_invite_send_btn;
      TextView groupInviteSendBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupInviteSendBtn == null) {
        break missingId;
      }

      id = R.id.group_invite_title;
      TextView groupInviteTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupInviteTitle == null) {
        break missingId;
      }

      // Only runs once all four views are found; the cast fails with ClassCastException if the
      // root is another ViewGroup type.
      return new DialogGroupInviteBinding((LinearLayout) rootView, groupInviteCancelBtn,
          groupInviteInput, groupInviteSendBtn, groupInviteTitle);
    }
    // For example, a missing input is reported as Missing required view with ID:
    // com.example.vibechat:id/group_invite_input.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
