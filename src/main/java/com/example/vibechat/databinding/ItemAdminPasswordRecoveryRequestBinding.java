/*
 * Binds the item_admin_password_recovery_request layout, whose LinearLayout root holds eleven
 * required views: one LinearLayout, one CircleImageView from the hdodenhof circleimageview
 * library, and nine TextViews. inflate creates the tree and passes it to bind, which finds each
 * view by ID, in the field order, and calls the private constructor only when all eleven are
 * found. If any is absent, bind throws instead of returning, so callers can use every field and
 * getRoot without null checks once they hold an instance.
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

public final class ItemAdminPasswordRecoveryRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout requestActionsRow;

  @NonNull
  public final TextView requestApproveBtn;

  @NonNull
  public final CircleImageView requestAvatarIv;

  @NonNull
  public final TextView requestAvatarTv;

  @NonNull
  public final TextView requestCreatedTv;

  @NonNull
  public final TextView requestEmailTv;

  @NonNull
  public final TextView requestNameTv;

  @NonNull
  public final TextView requestOpenChatBtn;

  @NonNull
  public final TextView requestRejectBtn;

  @NonNull
  public final TextView requestReplyTv;

  @NonNull
  public final TextView requestStatusTv;

  /**
   * Called only from bind once all eleven lookups have succeeded; the argument order here must
   * match the order bind passes them in, because several parameters share the TextView type and a
   * swap would still compile.
   */
  private ItemAdminPasswordRecoveryRequestBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout requestActionsRow, @NonNull TextView requestApproveBtn,
      @NonNull CircleImageView requestAvatarIv, @NonNull TextView requestAvatarTv,
      @NonNull TextView requestCreatedTv, @NonNull TextView requestEmailTv,
      @NonNull TextView requestNameTv, @NonNull TextView requestOpenChatBtn,
      @NonNull TextView requestRejectBtn, @NonNull TextView requestReplyTv,
      @NonNull TextView requestStatusTv) {
    this.rootView = rootView;
    this.requestActionsRow = requestActionsRow;
    this.requestApproveBtn = requestApproveBtn;
    this.requestAvatarIv = requestAvatarIv;
    this.requestAvatarTv = requestAvatarTv;
    this.requestCreatedTv = requestCreatedTv;
    this.requestEmailTv = requestEmailTv;
    this.requestNameTv = requestNameTv;
    this.requestOpenChatBtn = requestOpenChatBtn;
    this.requestRejectBtn = requestRejectBtn;
    this.requestReplyTv = requestReplyTv;
    this.requestStatusTv = requestStatusTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminPasswordRecoveryRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and attachToParent false, so the root is detached and the layout's XML
    // layout attributes are not applied as LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminPasswordRecoveryRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the item root that bind needs, while a non-null
    // parent still supplies LayoutParams; attaching, when asked, is done by addView below, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_admin_password_recovery_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminPasswordRecoveryRequestBinding bind(@NonNull View rootView) {
    // When a view is missing, id still holds the ID that was not found.
    int id;
    // Lookups run in this fixed order; break exits at the first one that returns null, so later
    // IDs are never searched and no partial object is built.
    missingId: {
      id = R.id.request_actions_row;
      LinearLayout requestActionsRow = ViewBindings.findChildViewById(rootView, id);
      if (requestActionsRow == null) {
        break missingId;
      }

      id = R.id.request_approve_btn;
      TextView requestApproveBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestApproveBtn == null) {
        break missingId;
      }

      id = R.id.request_avatar_iv;
      // findChildViewById is generic, so its result is cast to the local's declared type; a view
      // of another class under this ID throws ClassCastException instead of reaching the null
      // check.
      CircleImageView requestAvatarIv = ViewBindings.findChildViewById(rootView, id);
      if (requestAvatarIv == null) {
        break missingId;
      }

      id = R.id.request_avatar_tv;
      TextView requestAvatarTv = ViewBindings.findChildViewById(rootView, id);
      if (requestAvatarTv == null) {
        break missingId;
      }

      id = R.id.request_created_tv;
      TextView requestCreatedTv = ViewBindings.findChildViewById(rootView, id);
      if (requestCreatedTv == null) {
        break missingId;
      }

      id = R.id.request_email_tv;
      TextView requestEmailTv = ViewBindings.findChildViewById(rootView, id);
      if (requestEmailTv == null) {
        break missingId;
      }

      id = R.id.request_name_tv;
      TextView requestNameTv = ViewBindings.findChildViewById(rootView, id);
      if (requestNameTv == null) {
        break missingId;
      }

      id = R.id.request_open_chat_btn;
      TextView requestOpenChatBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestOpenChatBtn == null) {
        break missingId;
      }

      id = R.id.request_reject_btn;
      TextView requestRejectBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestRejectBtn == null) {
        break missingId;
      }

      id = R.id.request_reply_tv;
      TextView requestReplyTv = ViewBindings.findChildViewById(rootView, id);
      if (requestReplyTv == null) {
        break missingId;
      }

      id = R.id.request_status_tv;
      TextView requestStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (requestStatusTv == null) {
        break missingId;
      }

      // The cast of rootView requires the bound root to be a LinearLayout; requestActionsRow is a
      // separate LinearLayout found under it, not the root itself.
      return new ItemAdminPasswordRecoveryRequestBinding((LinearLayout) rootView,
          requestActionsRow, requestApproveBtn, requestAvatarIv, requestAvatarTv, requestCreatedTv,
          requestEmailTv, requestNameTv, requestOpenChatBtn, requestRejectBtn, requestReplyTv,
          requestStatusTv);
    }
    // Example: if request_reply_tv is absent, nine lookups succeed, id is left at
    // R.id.request_reply_tv, and getResourceName gives a package:id/request_reply_tv style name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
