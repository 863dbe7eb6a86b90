/*
 * Gives typed access to the group list-row layout: a circular avatar and seven text views under a
 * LinearLayout root. inflate inflates the layout and calls bind, and bind can also be used on a
 * view that is already inflated. bind resolves all eight children by id in a fixed order and
 * throws at the first missing one, so a returned binding has every view set. getRoot returns the
 * root for insertion into a parent.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemGroupBinding implements ViewBinding {
  /**
   * Set from the view passed to bind after a cast to LinearLayout; other root types fail with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupArchivedBadge;

  @NonNull
  public final CircleImageView groupAvatar;

  @NonNull
  public final TextView groupLastMessage;

  @NonNull
  public final TextView groupLastTime;

  @NonNull
  public final TextView groupMembers;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final TextView groupPinnedBadge;

  @NonNull
  public final TextView groupUnreadBadge;

  /**
   * Private, so instances come only from bind, after all eight children were found.
   */
  private ItemGroupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupArchivedBadge, @NonNull CircleImageView groupAvatar,
      @NonNull TextView groupLastMessage, @NonNull TextView groupLastTime,
      @NonNull TextView groupMembers, @NonNull TextView groupName,
      @NonNull TextView groupPinnedBadge, @NonNull TextView groupUnreadBadge) {
    this.rootView = rootView;
    this.groupArchivedBadge = groupArchivedBadge;
    this.groupAvatar = groupAvatar;
    this.groupLastMessage = groupLastMessage;
    this.groupLastTime = groupLastTime;
    this.groupMembers = groupMembers;
    this.groupName = groupName;
    this.groupPinnedBadge = groupPinnedBadge;
    this.groupUnreadBadge = groupUnreadBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps LayoutInflater returning this layout's root; a non-null parent is used only to
    // build its layout parameters.
    View root = inflater.inflate(R.layout.item_group, parent, false);
    // Attaching here requires a non-null parent; a null parent with this flag set throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups go from group_archived_badge through group_unread_badge. If group_last_time is the
    // first absent view, three lookups succeed, the fourth breaks, and id stays at
    // R.id.group_last_time for the message.
    missingId: {
      id = R.id.group_archived_badge;
      // Returns null when no view below rootView has this id, which leaves the block early.
      TextView groupArchivedBadge = ViewBindings.findChildViewById(rootView, id);
      if (groupArchivedBadge == null) {
        break missingId;
      }

      id = R.id.group_avatar;
      CircleImageView groupAvatar = ViewBindings.findChildViewById(rootView, id);
      if (groupAvatar == null) {
        break missingId;
      }

      id = R.id.group_last_message;
      TextView groupLastMessage = ViewBindings.findChildViewById(rootView, id);
      if (groupLastMessage == null) {
        break missingId;
      }

      id = R.id.group_last_time;
      TextView groupLastTime = ViewBindings.findChildViewById(rootView, id);
      if (groupLastTime == null) {
        break missingId;
      }

      id = R.id.group_members;
      TextView groupMembers = ViewBindings.findChildViewById(rootView, id);
      if (groupMembers == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.group_pinned_badge;
      TextView groupPinnedBadge = ViewBindings.findChildViewById(rootView, id);
      if (groupPinnedBadge == null) {
        break missingId;
      }

      id = R.id.group_unread_badge;
      TextView groupUnreadBadge = ViewBindings.findChildViewById(rootView, id);
      if (groupUnreadBadge == null) {
        break missingId;
      }

      // Only reachable when every one of the eight lookups succeeded.
      return new ItemGroupBinding((LinearLayout) rootView, groupArchivedBadge, groupAvatar,
          groupLastMessage, groupLastTime, groupMembers, groupName, groupPinnedBadge,
          groupUnreadBadge);
    }
    // Turns the failed id into its package:id/name text.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps a layout that lacks a required view from producing a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
