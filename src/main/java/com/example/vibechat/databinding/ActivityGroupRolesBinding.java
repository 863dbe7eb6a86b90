/*
 * Wraps the inflated activity_group_roles layout, giving typed access to a Button, an ImageButton,
 * a LinearLayout, a ScrollView and a TextView under a ConstraintLayout root. Callers get an
 * instance from inflate, which inflates and then calls bind, or from bind on an existing view.
 * bind checks each of the five ids and throws NullPointerException naming the first one not found.
 * The fields are final, so a binding keeps the same views for its lifetime.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityGroupRolesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button groupRoleAddBtn;

  @NonNull
  public final ImageButton groupRolesBackBtn;

  @NonNull
  public final LinearLayout groupRolesContainer;

  @NonNull
  public final ScrollView groupRolesScroll;

  @NonNull
  public final TextView groupRolesTitle;

  /**
   * Only bind calls this, after every lookup returned a view, so no field is ever null.
   */
  private ActivityGroupRolesBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button groupRoleAddBtn, @NonNull ImageButton groupRolesBackBtn,
      @NonNull LinearLayout groupRolesContainer, @NonNull ScrollView groupRolesScroll,
      @NonNull TextView groupRolesTitle) {
    this.rootView = rootView;
    this.groupRoleAddBtn = groupRoleAddBtn;
    this.groupRolesBackBtn = groupRolesBackBtn;
    this.groupRolesContainer = groupRolesContainer;
    this.groupRolesScroll = groupRolesScroll;
    this.groupRolesTitle = groupRolesTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupRolesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupRolesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs; when
    // attaching is requested, it is done afterwards with addView.
    View root = inflater.inflate(R.layout.activity_group_roles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupRolesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup that returns null jumps past the return below with id left at the failing id;
    // the order here decides which view is named when several are absent.
    missingId: {
      id = R.id.group_role_add_btn;
      Button groupRoleAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupRoleAddBtn == null) {
        break missingId;
      }

      id = R.id.group_roles_back_btn;
      ImageButton groupRolesBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupRolesBackBtn == null) {
        break missingId;
      }

      id = R.id.group_roles_container;
      LinearLayout groupRolesContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupRolesContainer == null) {
        break missingId;
      }

      id = R.id.group_roles_scroll;
      ScrollView groupRolesScroll = ViewBindings.findChildViewById(rootView, id);
      if (groupRolesScroll == null) {
        break missingId;
      }

      id = R.id.group_roles_title;
      TextView groupRolesTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupRolesTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast requires the layout's top view to
      // be a ConstraintLayout.
      return new ActivityGroupRolesBinding((ConstraintLayout) rootView, groupRoleAddBtn,
          groupRolesBackBtn, groupRolesContainer, groupRolesScroll, groupRolesTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException whose message carries the resource name, in
    // package:id/group_roles_scroll form if only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
