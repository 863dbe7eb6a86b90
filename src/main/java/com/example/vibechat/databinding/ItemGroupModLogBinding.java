/*
 * Binds the item_group_mod_log row layout: a ConstraintLayout root with a title and a subtitle
 * TextView. Both inflate overloads delegate to bind, which resolves the two views and only then
 * constructs the object, so both fields are non-null once a binding exists. If either view is
 * missing, bind raises NullPointerException naming its ID.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ItemGroupModLogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView modLogSubtitle;

  @NonNull
  public final TextView modLogTitle;

  /**
   * Private so that construction goes only through bind's null checks.
   */
  private ItemGroupModLogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView modLogSubtitle, @NonNull TextView modLogTitle) {
    this.rootView = rootView;
    this.modLogSubtitle = modLogSubtitle;
    this.modLogTitle = modLogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupModLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupModLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater apply the parent's layout
    // params; attaching, when requested, happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_group_mod_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupModLogBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the lookup.
    int id;
    // mod_log_subtitle is checked before mod_log_title, so when both are absent the error names
    // the subtitle.
    missingId: {
      id = R.id.mod_log_subtitle;
      TextView modLogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (modLogSubtitle == null) {
        break missingId;
      }

      id = R.id.mod_log_title;
      TextView modLogTitle = ViewBindings.findChildViewById(rootView, id);
      if (modLogTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ItemGroupModLogBinding((ConstraintLayout) rootView, modLogSubtitle, modLogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
