/*
 * Gives typed access to the admin user-row layout: a circular avatar image and seven text views
 * under a LinearLayout root. inflate inflates the layout and passes the result to bind, and bind
 * can also be called directly on an inflated view. bind resolves every child by id in a fixed
 * order and throws at the first missing one, so an instance always has all eight views set.
 * getRoot returns the root for insertion into a parent.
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

public final class ItemAdminUserBinding implements ViewBinding {
  /**
   * Set only from the view that bind received, after a cast to LinearLayout that fails with
   * ClassCastException for any other root type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userAboutTv;

  @NonNull
  public final CircleImageView userAvatarIv;

  @NonNull
  public final TextView userChatBtn;

  @NonNull
  public final TextView userDeleteBtn;

  @NonNull
  public final TextView userEmailTv;

  @NonNull
  public final TextView userNameTv;

  @NonNull
  public final TextView userProfileBtn;

  @NonNull
  public final TextView userStatusTv;

  /**
   * Private, so bind is the only way to build an instance and its null checks cannot be bypassed.
   */
  private ItemAdminUserBinding(@NonNull LinearLayout rootView, @NonNull TextView userAboutTv,
      @NonNull CircleImageView userAvatarIv, @NonNull TextView userChatBtn,
      @NonNull TextView userDeleteBtn, @NonNull TextView userEmailTv, @NonNull TextView userNameTv,
      @NonNull TextView userProfileBtn, @NonNull TextView userStatusTv) {
    this.rootView = rootView;
    this.userAboutTv = userAboutTv;
    this.userAvatarIv = userAvatarIv;
    this.userChatBtn = userChatBtn;
    this.userDeleteBtn = userDeleteBtn;
    this.userEmailTv = userEmailTv;
    this.userNameTv = userNameTv;
    this.userProfileBtn = userProfileBtn;
    this.userStatusTv = userStatusTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the root's layout_ attributes then have no container to
    // build parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because attaching would make it return parent rather
    // than the new root.
    View root = inflater.inflate(R.layout.item_admin_user, parent, false);
    // A true flag with a null parent ends in NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminUserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The lookups run from user_about_tv to user_status_tv; if, say, user_chat_btn is absent, id
    // still holds R.id.user_chat_btn when the block is left, and that name goes into the message.
    missingId: {
      id = R.id.user_about_tv;
      // Returns null when no view below rootView has this id, which triggers the break.
      TextView userAboutTv = ViewBindings.findChildViewById(rootView, id);
      if (userAboutTv == null) {
        break missingId;
      }

      id = R.id.user_avatar_iv;
      CircleImageView userAvatarIv = ViewBindings.findChildViewById(rootView, id);
      if (userAvatarIv == null) {
        break missingId;
      }

      id = R.id.user_chat_btn;
      TextView userChatBtn = ViewBindings.findChildViewById(rootView, id);
      if (userChatBtn == null) {
        break missingId;
      }

      id = R.id.user_delete_btn;
      TextView userDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (userDeleteBtn == null) {
        break missingId;
      }

      id = R.id.user_email_tv;
      TextView userEmailTv = ViewBindings.findChildViewById(rootView, id);
      if (userEmailTv == null) {
        break missingId;
      }

      id = R.id.user_name_tv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userNameTv == null) {
        break missingId;
      }

      id = R.id.user_profile_btn;
      TextView userProfileBtn = ViewBindings.findChildViewById(rootView, id);
      if (userProfileBtn == null) {
        break missingId;
      }

      id = R.id.user_status_tv;
      TextView userStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (userStatusTv == null) {
        break missingId;
      }

      // Only reachable after all eight lookups returned a view.
      return new ItemAdminUserBinding((LinearLayout) rootView, userAboutTv, userAvatarIv,
          userChatBtn, userDeleteBtn, userEmailTv, userNameTv, userProfileBtn, userStatusTv);
    }
    // Converts the numeric id into its package:id/name form so the failure names the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown so that a mismatched layout fails immediately instead of producing a binding with a
    // missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
