/*
 * Gives typed access to the support-inbox row layout: a circular avatar image and nine text views
 * under a LinearLayout root. Callers get an instance from inflate, which inflates the layout and
 * hands it to bind, or from bind alone for a view that is already inflated. bind looks up each
 * child by id and throws at the first one it cannot find, so a returned binding has every field
 * filled. The fields are final, set once in the private constructor, and getRoot returns the
 * layout root so it can be placed in a hierarchy.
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

public final class ItemAdminSupportInboxBinding implements ViewBinding {
  /**
   * Top view of the layout; bind casts the passed view to LinearLayout, so a layout whose top
   * element is another type fails with ClassCastException before this is set.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView inboxAvatarIv;

  @NonNull
  public final TextView inboxAvatarTv;

  @NonNull
  public final TextView inboxDeleteBtn;

  @NonNull
  public final TextView inboxEmailTv;

  @NonNull
  public final TextView inboxMetaTv;

  @NonNull
  public final TextView inboxNameTv;

  @NonNull
  public final TextView inboxOpenBtn;

  @NonNull
  public final TextView inboxPreviewTv;

  @NonNull
  public final TextView inboxSubtitleTv;

  @NonNull
  public final TextView inboxUnreadTv;

  private ItemAdminSupportInboxBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView inboxAvatarIv, @NonNull TextView inboxAvatarTv,
      @NonNull TextView inboxDeleteBtn, @NonNull TextView inboxEmailTv,
      @NonNull TextView inboxMetaTv, @NonNull TextView inboxNameTv, @NonNull TextView inboxOpenBtn,
      @NonNull TextView inboxPreviewTv, @NonNull TextView inboxSubtitleTv,
      @NonNull TextView inboxUnreadTv) {
    this.rootView = rootView;
    this.inboxAvatarIv = inboxAvatarIv;
    this.inboxAvatarTv = inboxAvatarTv;
    this.inboxDeleteBtn = inboxDeleteBtn;
    this.inboxEmailTv = inboxEmailTv;
    this.inboxMetaTv = inboxMetaTv;
    this.inboxNameTv = inboxNameTv;
    this.inboxOpenBtn = inboxOpenBtn;
    this.inboxPreviewTv = inboxPreviewTv;
    this.inboxSubtitleTv = inboxSubtitleTv;
    this.inboxUnreadTv = inboxUnreadTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminSupportInboxBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater ignores the layout_ attributes on the root element, and the
    // root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminSupportInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater returning the layout's own root instead of parent, while
    // a non-null parent still supplies the layout parameters built from the root's layout_
    // attributes.
    View root = inflater.inflate(R.layout.item_admin_support_inbox, parent, false);
    // Attaching happens here instead, so parent must be non-null whenever attachToParent is true;
    // otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminSupportInboxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each id is stored before its lookup, so a break leaves id holding the view that failed. For
    // example, if the layout has no inbox_email_tv, the first three lookups succeed, the fourth
    // breaks with id equal to R.id.inbox_email_tv, and the message ends in that entry's resource
    // name.
    missingId: {
      id = R.id.inbox_avatar_iv;
      // findChildViewById searches the views below rootView and yields null when no view carries
      // the id.
      CircleImageView inboxAvatarIv = ViewBindings.findChildViewById(rootView, id);
      if (inboxAvatarIv == null) {
        break missingId;
      }

      id = R.id.inbox_avatar_tv;
      TextView inboxAvatarTv = ViewBindings.findChildViewById(rootView, id);
      if (inboxAvatarTv == null) {
        break missingId;
      }

      id = R.id.inbox_delete_btn;
      TextView inboxDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (inboxDeleteBtn == null) {
        break missingId;
      }

      id = R.id.inbox_email_tv;
      TextView inboxEmailTv = ViewBindings.findChildViewById(rootView, id);
      if (inboxEmailTv == null) {
        break missingId;
      }

      id = R.id.inbox_meta_tv;
      TextView inboxMetaTv = ViewBindings.findChildViewById(rootView, id);
      if (inboxMetaTv == null) {
        break missingId;
      }

      id = R.id.inbox_name_tv;
      TextView inboxNameTv = ViewBindings.findChildViewById(rootView, id);
      if (inboxNameTv == null) {
        break missingId;
      }

      id = R.id.inbox_open_btn;
      TextView inboxOpenBtn = ViewBindings.findChildViewById(rootView, id);
      if (inboxOpenBtn == null) {
        break missingId;
      }

      id = R.id.inbox_preview_tv;
      TextView inboxPreviewTv = ViewBindings.findChildViewById(rootView, id);
      if (inboxPreviewTv == null) {
        break missingId;
      }

      id = R.id.inbox_subtitle_tv;
      TextView inboxSubtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (inboxSubtitleTv == null) {
        break missingId;
      }

      id = R.id.inbox_unread_tv;
      TextView inboxUnreadTv = ViewBindings.findChildViewById(rootView, id);
      if (inboxUnreadTv == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded.
      return new ItemAdminSupportInboxBinding((LinearLayout) rootView, inboxAvatarIv,
          inboxAvatarTv, inboxDeleteBtn, inboxEmailTv, inboxMetaTv, inboxNameTv, inboxOpenBtn,
          inboxPreviewTv, inboxSubtitleTv, inboxUnreadTv);
    }
    // getResourceName gives the package:id/name form of the id, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never hold a binding with an absent
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
