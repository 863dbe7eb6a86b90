/*
 * Gives typed access to the group-invite item layout: four text views under a LinearLayout root.
 * inflate inflates the layout and passes it to bind, which looks up each text view by id and
 * throws at the first one missing. A returned binding therefore has all four views set, and
 * getRoot returns the root.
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

public final class ItemGroupInviteBinding implements ViewBinding {
  /**
   * bind casts the passed view to LinearLayout, so any other root type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inviteAcceptBtn;

  @NonNull
  public final TextView inviteDeclineBtn;

  @NonNull
  public final TextView inviteFromTv;

  @NonNull
  public final TextView inviteGroupName;

  /**
   * Private and reached only from bind once all four lookups succeed.
   */
  private ItemGroupInviteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inviteAcceptBtn, @NonNull TextView inviteDeclineBtn,
      @NonNull TextView inviteFromTv, @NonNull TextView inviteGroupName) {
    this.rootView = rootView;
    this.inviteAcceptBtn = inviteAcceptBtn;
    this.inviteDeclineBtn = inviteDeclineBtn;
    this.inviteFromTv = inviteFromTv;
    this.inviteGroupName = inviteGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupInviteBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form supplies no parent and never attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the invite layout's root instead of parent.
    View root = inflater.inflate(R.layout.item_group_invite, parent, false);
    // parent must be non-null when attachToParent is true; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupInviteBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Order is accept, decline, from, group name. If invite_from_tv is missing, the first two are
    // found and id holds R.id.invite_from_tv when the block is left.
    missingId: {
      id = R.id.invite_accept_btn;
      // Gives null when no view under rootView has this id, which triggers the break.
      TextView inviteAcceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteAcceptBtn == null) {
        break missingId;
      }

      id = R.id.invite_decline_btn;
      TextView inviteDeclineBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteDeclineBtn == null) {
        break missingId;
      }

      id = R.id.invite_from_tv;
      TextView inviteFromTv = ViewBindings.findChildViewById(rootView, id);
      if (inviteFromTv == null) {
        break missingId;
      }

      id = R.id.invite_group_name;
      TextView inviteGroupName = ViewBindings.findChildViewById(rootView, id);
      if (inviteGroupName == null) {
        break missingId;
      }

      // Reached only after all four text views were found.
      return new ItemGroupInviteBinding((LinearLayout) rootView, inviteAcceptBtn,
          inviteDeclineBtn, inviteFromTv, inviteGroupName);
    }
    // Produces the package:id/name form of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
