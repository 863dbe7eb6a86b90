/*
 * Gives typed access to the full-screen image page layout: a FrameLayout root with one
 * ZoomImageView. inflate inflates the layout and passes it to bind, which fetches the
 * ZoomImageView by id and throws if it is absent.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;
import com.example.vibechat.view.ZoomImageView;

public final class ItemFullScreenImagePageBinding implements ViewBinding {
  /**
   * bind casts the passed view to FrameLayout, so a different root type fails there.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ZoomImageView pageImageIv;

  private ItemFullScreenImagePageBinding(@NonNull FrameLayout rootView,
      @NonNull ZoomImageView pageImageIv) {
    this.rootView = rootView;
    this.pageImageIv = pageImageIv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFullScreenImagePageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left unattached and gets no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFullScreenImagePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, so it returns this layout's root rather than parent.
    View root = inflater.inflate(R.layout.item_full_screen_image_page, parent, false);
    // parent must be non-null when this flag is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFullScreenImagePageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // With a single lookup, a break can only mean page_image_iv was not found under rootView.
    missingId: {
      id = R.id.page_image_iv;
      ZoomImageView pageImageIv = ViewBindings.findChildViewById(rootView, id);
      if (pageImageIv == null) {
        break missingId;
      }

      return new ItemFullScreenImagePageBinding((FrameLayout) rootView, pageImageIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the package:id/name form of page_image_iv.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
