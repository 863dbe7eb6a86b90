/*
 * Provides typed access to the dialog_invite_link_duration layout, which holds four choice text
 * views and a title. Either inflate overload creates the tree and passes it to bind. bind looks up
 * each view by id and either builds an immutable binding or throws naming the first view not
 * found.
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

public final class DialogInviteLinkDurationBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inviteLink1dBtn;

  @NonNull
  public final TextView inviteLink1hBtn;

  @NonNull
  public final TextView inviteLink30dBtn;

  @NonNull
  public final TextView inviteLink7dBtn;

  @NonNull
  public final TextView inviteLinkDurationTitle;

  private DialogInviteLinkDurationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inviteLink1dBtn, @NonNull TextView inviteLink1hBtn,
      @NonNull TextView inviteLink30dBtn, @NonNull TextView inviteLink7dBtn,
      @NonNull TextView inviteLinkDurationTitle) {
    this.rootView = rootView;
    this.inviteLink1dBtn = inviteLink1dBtn;
    this.inviteLink1hBtn = inviteLink1hBtn;
    this.inviteLink30dBtn = inviteLink30dBtn;
    this.inviteLink7dBtn = inviteLink7dBtn;
    this.inviteLinkDurationTitle = inviteLinkDurationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInviteLinkDurationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so no container layout params are applied to the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInviteLinkDurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; a requested attachment happens through addView
    // here and so needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_invite_link_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInviteLinkDurationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // Lookups follow the text order of the id names rather than any numeric order, so
      // invite_link_30d_btn is checked before invite_link_7d_btn.
      id = R.id.invite_link_1d_btn;
      TextView inviteLink1dBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteLink1dBtn == null) {
        break missingId;
      }

      id = R.id.invite_link_1h_btn;
      TextView inviteLink1hBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteLink1hBtn == null) {
        break missingId;
      }

      id = R.id.invite_link_30d_btn;
      TextView inviteLink30dBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteLink30dBtn == null) {
        break missingId;
      }

      // Every lookup that breaks out leaves its own id in id, so the message always names the view
      // that was not found.
      id = R.id.invite_link_7d_btn;
      TextView inviteLink7dBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteLink7dBtn == null) {
        break missingId;
      }

      id = R.id.invite_link_duration_title;
      TextView inviteLinkDurationTitle = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkDurationTitle == null) {
        break missingId;
      }

      // All five views are non-null at this point; the cast throws ClassCastException for a root
      // of any other class.
      return new DialogInviteLinkDurationBinding((LinearLayout) rootView, inviteLink1dBtn,
          inviteLink1hBtn, inviteLink30dBtn, inviteLink7dBtn, inviteLinkDurationTitle);
    }
    // For example, with the first three buttons found and invite_link_7d_btn absent, the exception
    // names that id and the title lookup is never made.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
