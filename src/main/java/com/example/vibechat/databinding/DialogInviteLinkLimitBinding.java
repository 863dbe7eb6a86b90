/*
 * Binds the dialog_invite_link_limit layout: one editable input plus four text views for title,
 * subtitle, cancel and create. Either inflate overload inflates the tree and calls bind. bind
 * resolves each child by id, checking it against the field's type, and returns a binding whose
 * fields are fixed, or throws for the first id it cannot find.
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

public final class DialogInviteLinkLimitBinding implements ViewBinding {
  /**
   * Returned by getRoot and cast to LinearLayout in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inviteLinkLimitCancelBtn;

  @NonNull
  public final TextView inviteLinkLimitCreateBtn;

  /**
   * The only editable view in this binding; the others are plain TextView.
   */
  @NonNull
  public final EditText inviteLinkLimitInput;

  @NonNull
  public final TextView inviteLinkLimitSubtitle;

  @NonNull
  public final TextView inviteLinkLimitTitle;

  private DialogInviteLinkLimitBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inviteLinkLimitCancelBtn, @NonNull TextView inviteLinkLimitCreateBtn,
      @NonNull EditText inviteLinkLimitInput, @NonNull TextView inviteLinkLimitSubtitle,
      @NonNull TextView inviteLinkLimitTitle) {
    this.rootView = rootView;
    this.inviteLinkLimitCancelBtn = inviteLinkLimitCancelBtn;
    this.inviteLinkLimitCreateBtn = inviteLinkLimitCreateBtn;
    this.inviteLinkLimitInput = inviteLinkLimitInput;
    this.inviteLinkLimitSubtitle = inviteLinkLimitSubtitle;
    this.inviteLinkLimitTitle = inviteLinkLimitTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInviteLinkLimitBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, leaving the root detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInviteLinkLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attachment is left to addView below, which runs only when asked
    // and needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_invite_link_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInviteLinkLimitBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in the alphabetical order of the id names: cancel, create, input, subtitle,
      // title. A missing earlier view hides any later ones.
      id = R.id.invite_link_limit_cancel_btn;
      TextView inviteLinkLimitCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkLimitCancelBtn == null) {
        break missingId;
      }

      id = R.id.invite_link_limit_create_btn;
      TextView inviteLinkLimitCreateBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkLimitCreateBtn == null) {
        break missingId;
      }

      id = R.id.invite_link_limit_input;
      // The generic lookup result is cast to EditText on assignment, so a view with this id that
      // is only a TextView throws ClassCastException rather than breaking out.
      EditText inviteLinkLimitInput = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkLimitInput == null) {
        break missingId;
      }

      id = R.id.invite_link_limit_subtitle;
      TextView inviteLinkLimitSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkLimitSubtitle == null) {
        break missingId;
      }

      id = R.id.invite_link_limit_title;
      TextView inviteLinkLimitTitle = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkLimitTitle == null) {
        break missingId;
      }

      // Only reached once all five lookups succeed; the root cast needs a LinearLayout.
      return new DialogInviteLinkLimitBinding((LinearLayout) rootView, inviteLinkLimitCancelBtn,
          inviteLinkLimitCreateBtn, inviteLinkLimitInput, inviteLinkLimitSubtitle,
          inviteLinkLimitTitle);
    }
    // If both buttons are found but the input is not, id still holds invite_link_limit_input, and
    // that resource name is what the exception carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
