/*
 * Binds the fragment_groups layout: a search EditText, a RecyclerView, an empty-state TextView, an
 * ImageButton, a LinearLayout row, and four more TextViews. inflate builds the tree and passes the
 * root to bind. bind finds all nine children by ID and throws on the first one that is missing, so
 * a returned binding has every field set. Deciding whether groupsEmptyTv or groupsRv is shown,
 * setting the adapter and handling clicks are all left to the caller. Each instance belongs to a
 * single inflated tree and cannot be repointed, because every field is final.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class FragmentGroupsBinding implements ViewBinding {
  /**
   * getRoot returns this LinearLayout; bind casts the passed view to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupsArchivedActionsBtn;

  @NonNull
  public final TextView groupsArchivedToggle;

  @NonNull
  public final TextView groupsAutoArchiveBtn;

  /**
   * LinearLayout row found by ID; the binding exposes it but does not change its children.
   */
  @NonNull
  public final LinearLayout groupsControlsRow;

  /**
   * TextView returned as found; its text and visibility are set by the caller.
   */
  @NonNull
  public final TextView groupsEmptyTv;

  @NonNull
  public final ImageButton groupsMenuBtn;

  /**
   * RecyclerView with no adapter or layout manager set by this class.
   */
  @NonNull
  public final RecyclerView groupsRv;

  @NonNull
  public final EditText groupsSearch;

  @NonNull
  public final TextView groupsSortBtn;

  private FragmentGroupsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupsArchivedActionsBtn, @NonNull TextView groupsArchivedToggle,
      @NonNull TextView groupsAutoArchiveBtn, @NonNull LinearLayout groupsControlsRow,
      @NonNull TextView groupsEmptyTv, @NonNull ImageButton groupsMenuBtn,
      @NonNull RecyclerView groupsRv, @NonNull EditText groupsSearch,
      @NonNull TextView groupsSortBtn) {
    this.rootView = rootView;
    this.groupsArchivedActionsBtn = groupsArchivedActionsBtn;
    this.groupsArchivedToggle = groupsArchivedToggle;
    this.groupsAutoArchiveBtn = groupsAutoArchiveBtn;
    this.groupsControlsRow = groupsControlsRow;
    this.groupsEmptyTv = groupsEmptyTv;
    this.groupsMenuBtn = groupsMenuBtn;
    this.groupsRv = groupsRv;
    this.groupsSearch = groupsSearch;
    this.groupsSortBtn = groupsSortBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attach false, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps inflation from adding the view while still producing layout params
    // for parent; the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_groups, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Nine lookups run in a fixed order, and the first null exits with id pointing at that view.
    // For example, if groups_menu_btn is missing, the five lookups before it succeed, groups_rv
    // and the rest are never searched, and the error names groups_menu_btn. Only one missing view
    // is reported per call, even if several are absent.
    missingId: {
      id = R.id.groups_archived_actions_btn;
      TextView groupsArchivedActionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupsArchivedActionsBtn == null) {
        break missingId;
      }

      id = R.id.groups_archived_toggle;
      TextView groupsArchivedToggle = ViewBindings.findChildViewById(rootView, id);
      if (groupsArchivedToggle == null) {
        break missingId;
      }

      id = R.id.groups_auto_archive_btn;
      TextView groupsAutoArchiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupsAutoArchiveBtn == null) {
        break missingId;
      }

      id = R.id.groups_controls_row;
      LinearLayout groupsControlsRow = ViewBindings.findChildViewById(rootView, id);
      if (groupsControlsRow == null) {
        break missingId;
      }

      id = R.id.groups_empty_tv;
      TextView groupsEmptyTv = ViewBindings.findChildViewById(rootView, id);
      if (groupsEmptyTv == null) {
        break missingId;
      }

      id = R.id.groups_menu_btn;
      ImageButton groupsMenuBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupsMenuBtn == null) {
        break missingId;
      }

      id = R.id.groups_rv;
      RecyclerView groupsRv = ViewBindings.findChildViewById(rootView, id);
      if (groupsRv == null) {
        break missingId;
      }

      id = R.id.groups_search;
      EditText groupsSearch = ViewBindings.findChildViewById(rootView, id);
      if (groupsSearch == null) {
        break missingId;
      }

      id = R.id.groups_sort_btn;
      TextView groupsSortBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupsSortBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if the tree's root is not a LinearLayout, since getRoot promises
      // that type.
      return new FragmentGroupsBinding((LinearLayout) rootView, groupsArchivedActionsBtn,
          groupsArchivedToggle, groupsAutoArchiveBtn, groupsControlsRow, groupsEmptyTv,
          groupsMenuBtn, groupsRv, groupsSearch, groupsSortBtn);
    }
    // The resource name of the missing ID is placed in the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
