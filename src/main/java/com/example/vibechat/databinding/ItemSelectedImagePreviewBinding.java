/*
 * Binds the item_selected_image_preview layout: a FrameLayout root holding an ImageView and a
 * remove ImageButton. Every creation path ends in bind, which looks up both children and only then
 * calls the private constructor, so both public fields are non-null on any instance. If a child is
 * missing, bind stops with a NullPointerException naming its resource ID.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ItemSelectedImagePreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton removeSelectedImageBtn;

  @NonNull
  public final ImageView selectedImageIv;

  private ItemSelectedImagePreviewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton removeSelectedImageBtn, @NonNull ImageView selectedImageIv) {
    this.rootView = rootView;
    this.removeSelectedImageBtn = removeSelectedImageBtn;
    this.selectedImageIv = selectedImageIv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectedImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams until some
    // container adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectedImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in this call; the view is added by hand below instead, and that step
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_selected_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectedImagePreviewBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the lookup.
    int id;
    // The remove button is checked first; if only selected_image_iv is absent, id has already
    // moved on to it and that name is reported.
    missingId: {
      id = R.id.remove_selected_image_btn;
      ImageButton removeSelectedImageBtn = ViewBindings.findChildViewById(rootView, id);
      if (removeSelectedImageBtn == null) {
        break missingId;
      }

      id = R.id.selected_image_iv;
      ImageView selectedImageIv = ViewBindings.findChildViewById(rootView, id);
      if (selectedImageIv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a FrameLayout.
      return new ItemSelectedImagePreviewBinding((FrameLayout) rootView, removeSelectedImageBtn,
          selectedImageIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
