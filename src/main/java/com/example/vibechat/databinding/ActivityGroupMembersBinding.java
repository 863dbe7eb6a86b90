/*
 * Wraps the inflated activity_group_members layout so callers reach its views through typed final
 * fields instead of repeated id lookups. There are two ways in: inflate builds the layout and
 * hands it to bind, or bind is called on a view that already holds it. bind looks up all seven
 * child views and builds an instance only when each is found. Otherwise it throws, naming the
 * first absent id. getRoot returns the top LinearLayout.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityGroupMembersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView membersBackBtn;

  @NonNull
  public final TextView membersCount;

  @NonNull
  public final TextView membersEmpty;

  @NonNull
  public final TextView membersInviteBtn;

  @NonNull
  public final TextView membersInviteLinkBtn;

  @NonNull
  public final RecyclerView membersRv;

  @NonNull
  public final TextView membersTitle;

  /**
   * Private, so every instance comes from bind after all seven lookups have succeeded.
   */
  private ActivityGroupMembersBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView membersBackBtn, @NonNull TextView membersCount,
      @NonNull TextView membersEmpty, @NonNull TextView membersInviteBtn,
      @NonNull TextView membersInviteLinkBtn, @NonNull RecyclerView membersRv,
      @NonNull TextView membersTitle) {
    this.rootView = rootView;
    this.membersBackBtn = membersBackBtn;
    this.membersCount = membersCount;
    this.membersEmpty = membersEmpty;
    this.membersInviteBtn = membersInviteBtn;
    this.membersInviteLinkBtn = membersInviteLinkBtn;
    this.membersRv = membersRv;
    this.membersTitle = membersTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupMembersBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no container layout params and is left unattached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupMembersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because passing true would make inflate return the parent instead
    // of the layout root; the parent still supplies fitting layout params.
    View root = inflater.inflate(R.layout.activity_group_members, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupMembersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this block with id still set to the id just tried, so only the
    // first absent view in this order is reported.
    missingId: {
      id = R.id.members_back_btn;
      ImageView membersBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (membersBackBtn == null) {
        break missingId;
      }

      id = R.id.members_count;
      TextView membersCount = ViewBindings.findChildViewById(rootView, id);
      if (membersCount == null) {
        break missingId;
      }

      id = R.id.members_empty;
      TextView membersEmpty = ViewBindings.findChildViewById(rootView, id);
      if (membersEmpty == null) {
        break missingId;
      }

      id = R.id.members_invite_btn;
      TextView membersInviteBtn = ViewBindings.findChildViewById(rootView, id);
      if (membersInviteBtn == null) {
        break missingId;
      }

      id = R.id.members_invite_link_btn;
      TextView membersInviteLinkBtn = ViewBindings.findChildViewById(rootView, id);
      if (membersInviteLinkBtn == null) {
        break missingId;
      }

      id = R.id.members_rv;
      RecyclerView membersRv = ViewBindings.findChildViewById(rootView, id);
      if (membersRv == null) {
        break missingId;
      }

      id = R.id.members_title;
      TextView membersTitle = ViewBindings.findChildViewById(rootView, id);
      if (membersTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a LinearLayout; any other root type makes it
      // throw ClassCastException.
      return new ActivityGroupMembersBinding((LinearLayout) rootView, membersBackBtn, membersCount,
          membersEmpty, membersInviteBtn, membersInviteLinkBtn, membersRv, membersTitle);
    }
    // For example, if members_count is absent, id equals R.id.members_count here and the message
    // ends with its full resource name, in package:id/members_count form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
