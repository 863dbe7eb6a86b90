/*
 * Maps the dialog_groups_menu layout onto six typed text views: five menu entries and a title.
 * Inflating goes through either inflate overload into bind. bind finds each entry by id in a fixed
 * order, stops at the first one missing and reports it, and otherwise builds a binding whose
 * fields never change.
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

public final class DialogGroupsMenuBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is typed LinearLayout because bind casts the supplied root before
   * construction.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The six view fields are filled only by bind, after each lookup has returned non-null, so none
   * of them can be null.
   */
  @NonNull
  public final TextView groupsMenuArchivedActions;

  @NonNull
  public final TextView groupsMenuAutoArchive;

  @NonNull
  public final TextView groupsMenuCreate;

  @NonNull
  public final TextView groupsMenuJoin;

  @NonNull
  public final TextView groupsMenuSort;

  @NonNull
  public final TextView groupsMenuTitle;

  private DialogGroupsMenuBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupsMenuArchivedActions, @NonNull TextView groupsMenuAutoArchive,
      @NonNull TextView groupsMenuCreate, @NonNull TextView groupsMenuJoin,
      @NonNull TextView groupsMenuSort, @NonNull TextView groupsMenuTitle) {
    this.rootView = rootView;
    this.groupsMenuArchivedActions = groupsMenuArchivedActions;
    this.groupsMenuAutoArchive = groupsMenuAutoArchive;
    this.groupsMenuCreate = groupsMenuCreate;
    this.groupsMenuJoin = groupsMenuJoin;
    this.groupsMenuSort = groupsMenuSort;
    this.groupsMenuTitle = groupsMenuTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupsMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated without container layout params and
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupsMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation stays unattached so the parent only lends layout params; attachment is done
    // explicitly below when requested, and a null parent with attachToParent set would fail there.
    View root = inflater.inflate(R.layout.dialog_groups_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupsMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // The six lookups follow the alphabetical order of the id names, archived_actions through
      // title. If several entries are missing, only the alphabetically first is reported.
      id = R.id.groups_menu_archived_actions;
      TextView groupsMenuArchivedActions = ViewBindings.findChildViewById(rootView, id);
      if (groupsMenuArchivedActions == null) {
        break missingId;
      }

      id = R.id.groups_menu_auto_archive;
      TextView groupsMenuAutoArchive = ViewBindings.findChildViewById(rootView, id);
      if (groupsMenuAutoArchive == null) {
        break missingId;
      }

      id = R.id.groups_menu_create;
      TextView groupsMenuCreate = ViewBindings.findChildViewById(rootView, id);
      if (groupsMenuCreate == null) {
        break missingId;
      }

      id = R.id.groups_menu_join;
      TextView groupsMenuJoin = ViewBindings.findChildViewById(rootView, id);
      if (groupsMenuJoin == null) {
        break missingId;
      }

      id = R.id.groups_menu_sort;
      TextView groupsMenuSort = ViewBindings.findChildViewById(rootView, id);
      if (groupsMenuSort == null) {
        break missingId;
      }

      id = R.id.groups_menu_title;
      TextView groupsMenuTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupsMenuTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; a root that is not a LinearLayout makes the
      // cast throw ClassCastException.
      return new DialogGroupsMenuBinding((LinearLayout) rootView, groupsMenuArchivedActions,
          groupsMenuAutoArchive, groupsMenuCreate, groupsMenuJoin, groupsMenuSort, groupsMenuTitle);
    }
    // id holds the lookup that broke out. For example, if the create entry is found but join is
    // not, the message names groups_menu_join, and the views after it were never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
