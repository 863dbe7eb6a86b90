/*
 * Binds the views of the group invite QR layout to typed, non-null fields. Callers use inflate to
 * build the layout, or bind for a root that is already inflated; inflate ends by calling bind.
 * bind looks up six child views in a fixed order and creates the object only if every one is
 * found. Otherwise it throws, naming the first id it missed. getRoot returns the ConstraintLayout
 * at the top for display.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityGroupInviteQrBinding implements ViewBinding {
  /**
   * Root kept private and exposed through getRoot, typed ConstraintLayout because bind casts it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton inviteQrBackBtn;

  @NonNull
  public final Button inviteQrCopyBtn;

  @NonNull
  public final ImageView inviteQrImage;

  @NonNull
  public final TextView inviteQrLinkTv;

  @NonNull
  public final Button inviteQrShareBtn;

  @NonNull
  public final TextView inviteQrTitleTv;

  /**
   * Only bind calls this, after checking each of the six views for null, so every public field is
   * non-null.
   */
  private ActivityGroupInviteQrBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton inviteQrBackBtn, @NonNull Button inviteQrCopyBtn,
      @NonNull ImageView inviteQrImage, @NonNull TextView inviteQrLinkTv,
      @NonNull Button inviteQrShareBtn, @NonNull TextView inviteQrTitleTv) {
    this.rootView = rootView;
    this.inviteQrBackBtn = inviteQrBackBtn;
    this.inviteQrCopyBtn = inviteQrCopyBtn;
    this.inviteQrImage = inviteQrImage;
    this.inviteQrLinkTv = inviteQrLinkTv;
    this.inviteQrShareBtn = inviteQrShareBtn;
    this.inviteQrTitleTv = inviteQrTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupInviteQrBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller is responsible for placing getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupInviteQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. When attachToParent is true it must be non-null,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_group_invite_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupInviteQrBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // A failed lookup breaks out to the throw below. Success requires all six ids under the root,
    // each with the declared class, or the assignment throws ClassCastException.
    missingId: {
      id = R.id.invite_qr_back_btn;
      ImageButton inviteQrBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteQrBackBtn == null) {
        break missingId;
      }

      id = R.id.invite_qr_copy_btn;
      Button inviteQrCopyBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteQrCopyBtn == null) {
        break missingId;
      }

      id = R.id.invite_qr_image;
      ImageView inviteQrImage = ViewBindings.findChildViewById(rootView, id);
      if (inviteQrImage == null) {
        break missingId;
      }

      id = R.id.invite_qr_link_tv;
      TextView inviteQrLinkTv = ViewBindings.findChildViewById(rootView, id);
      if (inviteQrLinkTv == null) {
        break missingId;
      }

      id = R.id.invite_qr_share_btn;
      Button inviteQrShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteQrShareBtn == null) {
        break missingId;
      }

      id = R.id.invite_qr_title_tv;
      TextView inviteQrTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (inviteQrTitleTv == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. With invite_qr_image and invite_qr_share_btn both
      // absent, the block stops at invite_qr_image.
      return new ActivityGroupInviteQrBinding((ConstraintLayout) rootView, inviteQrBackBtn,
          inviteQrCopyBtn, inviteQrImage, inviteQrLinkTv, inviteQrShareBtn, inviteQrTitleTv);
    }
    // Resource name of the failing id in package:type/entry form, for example ending in
    // "id/invite_qr_image".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
