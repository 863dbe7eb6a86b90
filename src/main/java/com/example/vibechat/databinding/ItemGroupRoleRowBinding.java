/*
 * Binds the item_group_role_row layout, exposing its ConstraintLayout root, an edit ImageButton
 * and two TextViews. Callers get an instance from either inflate overload or from bind on an
 * existing view, and every path ends in bind. bind builds the object only after all three children
 * are found, so the public fields are never null on a live binding. A missing child makes bind
 * throw NullPointerException with that child's resource name.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ItemGroupRoleRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Final, so each field keeps referring to the view that bind found; callers change the view's
   * state, not the reference.
   */
  @NonNull
  public final ImageButton roleEditBtn;

  @NonNull
  public final TextView roleNameTv;

  @NonNull
  public final TextView rolePermsTv;

  /**
   * Private so that every instance passes through bind's null checks first.
   */
  private ItemGroupRoleRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton roleEditBtn, @NonNull TextView roleNameTv,
      @NonNull TextView rolePermsTv) {
    this.rootView = rootView;
    this.roleEditBtn = roleEditBtn;
    this.roleNameTv = roleNameTv;
    this.rolePermsTv = rolePermsTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupRoleRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupRoleRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; adding the row to it is a
    // separate addView step, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_group_role_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupRoleRowBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the lookup.
    int id;
    // The edit button is looked up first; with both the button and role_perms_tv absent, id stays
    // R.id.role_edit_btn and that name is reported.
    missingId: {
      id = R.id.role_edit_btn;
      ImageButton roleEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (roleEditBtn == null) {
        break missingId;
      }

      id = R.id.role_name_tv;
      TextView roleNameTv = ViewBindings.findChildViewById(rootView, id);
      if (roleNameTv == null) {
        break missingId;
      }

      id = R.id.role_perms_tv;
      TextView rolePermsTv = ViewBindings.findChildViewById(rootView, id);
      if (rolePermsTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ItemGroupRoleRowBinding((ConstraintLayout) rootView, roleEditBtn, roleNameTv,
          rolePermsTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
