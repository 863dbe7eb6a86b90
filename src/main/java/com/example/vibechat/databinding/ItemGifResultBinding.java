/*
 * Gives typed access to the GIF result item layout: a LinearLayout root containing an image view
 * and a text view. inflate inflates the layout and hands it to bind; bind finds both children by
 * id, throws if either is absent, and otherwise returns a binding with both set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ItemGifResultBinding implements ViewBinding {
  /**
   * bind casts the passed view to LinearLayout, so any other root type fails before construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView gifPreviewIv;

  @NonNull
  public final TextView gifTitleTv;

  private ItemGifResultBinding(@NonNull LinearLayout rootView, @NonNull ImageView gifPreviewIv,
      @NonNull TextView gifTitleTv) {
    this.rootView = rootView;
    this.gifPreviewIv = gifPreviewIv;
    this.gifTitleTv = gifTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGifResultBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGifResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of this call so the inflater returns the layout root instead of
    // parent.
    View root = inflater.inflate(R.layout.item_gif_result, parent, false);
    // A true flag needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGifResultBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // gif_preview_iv is checked first; if only gif_title_tv is absent, id holds R.id.gif_title_tv
    // when the block is left.
    missingId: {
      id = R.id.gif_preview_iv;
      ImageView gifPreviewIv = ViewBindings.findChildViewById(rootView, id);
      if (gifPreviewIv == null) {
        break missingId;
      }

      id = R.id.gif_title_tv;
      TextView gifTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (gifTitleTv == null) {
        break missingId;
      }

      // Reached only when both lookups returned a view.
      return new ItemGifResultBinding((LinearLayout) rootView, gifPreviewIv, gifTitleTv);
    }
    // Gives the package:id/name text of the id that failed, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
