/*
 * Binds the four TextViews of the item_admin_banned_word layout, under a LinearLayout root, to
 * final fields. inflate creates the layout without attaching, optionally adds it to parent, and
 * hands it to bind. bind finds word_delete_btn, word_meta_tv, word_reason_tv and word_value_tv in
 * that order and throws NullPointerException naming the first missing id.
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

public final class ItemAdminBannedWordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed TextView, so bind accepts any TextView or subclass at word_delete_btn. This class sets
   * no click listener on it.
   */
  @NonNull
  public final TextView wordDeleteBtn;

  @NonNull
  public final TextView wordMetaTv;

  @NonNull
  public final TextView wordReasonTv;

  @NonNull
  public final TextView wordValueTv;

  private ItemAdminBannedWordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView wordDeleteBtn, @NonNull TextView wordMetaTv,
      @NonNull TextView wordReasonTv, @NonNull TextView wordValueTv) {
    this.rootView = rootView;
    this.wordDeleteBtn = wordDeleteBtn;
    this.wordMetaTv = wordMetaTv;
    this.wordReasonTv = wordReasonTv;
    this.wordValueTv = wordValueTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminBannedWordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminBannedWordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself, which bind needs for its
    // LinearLayout cast. parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item_admin_banned_word, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminBannedWordBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // A layout lacking word_delete_btn fails at this first check, and the message names that id
      // even if the other three are also absent.
      id = R.id.word_delete_btn;
      TextView wordDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (wordDeleteBtn == null) {
        break missingId;
      }

      id = R.id.word_meta_tv;
      TextView wordMetaTv = ViewBindings.findChildViewById(rootView, id);
      if (wordMetaTv == null) {
        break missingId;
      }

      id = R.id.word_reason_tv;
      TextView wordReasonTv = ViewBindings.findChildViewById(rootView, id);
      if (wordReasonTv == null) {
        break missingId;
      }

      id = R.id.word_value_tv;
      TextView wordValueTv = ViewBindings.findChildViewById(rootView, id);
      if (wordValueTv == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The root cast comes last, so a wrong root type
      // is reported only when no id is missing.
      return new ItemAdminBannedWordBinding((LinearLayout) rootView, wordDeleteBtn, wordMetaTv,
          wordReasonTv, wordValueTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
