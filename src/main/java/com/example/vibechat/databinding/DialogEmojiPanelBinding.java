/*
 * Binds the emoji panel dialog layout to a close Button and an emojiRow LinearLayout, both
 * children of a LinearLayout root. inflate passes the new root to bind, which checks both children
 * and throws naming whichever it misses first.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogEmojiPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeBtn;

  @NonNull
  public final LinearLayout emojiRow;

  private DialogEmojiPanelBinding(@NonNull LinearLayout rootView, @NonNull Button closeBtn,
      @NonNull LinearLayout emojiRow) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.emojiRow = emojiRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEmojiPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the panel root comes back on its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEmojiPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached on purpose so bind gets this layout's root; the parent only lends layout
    // params.
    View root = inflater.inflate(R.layout.dialog_emoji_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEmojiPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // close_btn is checked before emoji_row, so if both are absent the error names close_btn.
    missingId: {
      id = R.id.close_btn;
      Button closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.emoji_row;
      LinearLayout emojiRow = ViewBindings.findChildViewById(rootView, id);
      if (emojiRow == null) {
        break missingId;
      }

      // The cast applies to the root only; emojiRow was found among its children.
      return new DialogEmojiPanelBinding((LinearLayout) rootView, closeBtn, emojiRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
