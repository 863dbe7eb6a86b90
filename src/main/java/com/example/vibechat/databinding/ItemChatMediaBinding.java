/*
 * Gives typed access to the chat-media item layout: a ConstraintLayout root holding an image view
 * and two text views. inflate inflates the layout and calls bind, which finds each child by id and
 * throws if any is absent. A returned binding therefore has all three views set, and getRoot
 * exposes the root.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ItemChatMediaBinding implements ViewBinding {
  /**
   * bind casts the passed view to ConstraintLayout, so any other root type fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mediaSubTv;

  @NonNull
  public final ImageView mediaThumb;

  @NonNull
  public final TextView mediaTypeTv;

  private ItemChatMediaBinding(@NonNull ConstraintLayout rootView, @NonNull TextView mediaSubTv,
      @NonNull ImageView mediaThumb, @NonNull TextView mediaTypeTv) {
    this.rootView = rootView;
    this.mediaSubTv = mediaSubTv;
    this.mediaThumb = mediaThumb;
    this.mediaTypeTv = mediaTypeTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container layout parameters are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the check below, so the inflater returns this layout's root, not
    // parent.
    View root = inflater.inflate(R.layout.item_chat_media, parent, false);
    // Requires parent to be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMediaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Order is media_sub_tv, media_thumb, media_type_tv; if only media_type_tv is missing, the
    // first two succeed and id is left at R.id.media_type_tv for the message.
    missingId: {
      id = R.id.media_sub_tv;
      TextView mediaSubTv = ViewBindings.findChildViewById(rootView, id);
      if (mediaSubTv == null) {
        break missingId;
      }

      id = R.id.media_thumb;
      ImageView mediaThumb = ViewBindings.findChildViewById(rootView, id);
      if (mediaThumb == null) {
        break missingId;
      }

      id = R.id.media_type_tv;
      TextView mediaTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (mediaTypeTv == null) {
        break missingId;
      }

      // Reached only when all three views were found.
      return new ItemChatMediaBinding((ConstraintLayout) rootView, mediaSubTv, mediaThumb, mediaTypeTv);
    }
    // Produces the package:id/name text for the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
