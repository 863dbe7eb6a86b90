/*
 * Exposes the five text views of the dialog_invite_link_ready layout as typed fields: three
 * actions, a title and a value view. inflate builds the tree and passes it to bind. bind finds
 * each view by id and either returns an immutable binding or throws for the first view it cannot
 * find.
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

public final class DialogInviteLinkReadyBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind only stores it after casting to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inviteLinkCloseBtn;

  @NonNull
  public final TextView inviteLinkCopyBtn;

  @NonNull
  public final TextView inviteLinkQrBtn;

  @NonNull
  public final TextView inviteLinkReadyTitle;

  /**
   * Unlike the three action views, this holds the value text; it is the last view resolved in
   * bind.
   */
  @NonNull
  public final TextView inviteLinkReadyValue;

  private DialogInviteLinkReadyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inviteLinkCloseBtn, @NonNull TextView inviteLinkCopyBtn,
      @NonNull TextView inviteLinkQrBtn, @NonNull TextView inviteLinkReadyTitle,
      @NonNull TextView inviteLinkReadyValue) {
    this.rootView = rootView;
    this.inviteLinkCloseBtn = inviteLinkCloseBtn;
    this.inviteLinkCopyBtn = inviteLinkCopyBtn;
    this.inviteLinkQrBtn = inviteLinkQrBtn;
    this.inviteLinkReadyTitle = inviteLinkReadyTitle;
    this.inviteLinkReadyValue = inviteLinkReadyValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInviteLinkReadyBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the root is inflated detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInviteLinkReadyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; when attachToParent is true the root is added here, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_invite_link_ready, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInviteLinkReadyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // Ids are checked in the alphabetical order of their names, close, copy, qr, ready_title,
      // ready_value, so the first missing one in that order is reported.
      id = R.id.invite_link_close_btn;
      TextView inviteLinkCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkCloseBtn == null) {
        break missingId;
      }

      id = R.id.invite_link_copy_btn;
      TextView inviteLinkCopyBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkCopyBtn == null) {
        break missingId;
      }

      id = R.id.invite_link_qr_btn;
      TextView inviteLinkQrBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkQrBtn == null) {
        break missingId;
      }

      id = R.id.invite_link_ready_title;
      TextView inviteLinkReadyTitle = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkReadyTitle == null) {
        break missingId;
      }

      id = R.id.invite_link_ready_value;
      TextView inviteLinkReadyValue = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkReadyValue == null) {
        break missingId;
      }

      // Every view is non-null here; a root that is not a LinearLayout makes this cast throw
      // ClassCastException.
      return new DialogInviteLinkReadyBinding((LinearLayout) rootView, inviteLinkCloseBtn,
          inviteLinkCopyBtn, inviteLinkQrBtn, inviteLinkReadyTitle, inviteLinkReadyValue);
    }
    // For example, if close and copy are found but the qr view is absent, id holds
    // invite_link_qr_btn, that name is reported, and the two title views are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
