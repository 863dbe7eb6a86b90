/*
 * Binds the dialog_group_sort layout to four typed text views: a title and three choice views.
 * Either inflate overload creates the tree and calls bind. bind looks up each child by id and
 * returns a finished, immutable binding or throws with the name of the first id it could not find.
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

public final class DialogGroupSortBinding implements ViewBinding {
  /**
   * Returned by getRoot and typed as LinearLayout because bind casts the supplied root to that
   * class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupSortActivityBtn;

  @NonNull
  public final TextView groupSortAlphaBtn;

  @NonNull
  public final TextView groupSortTimeBtn;

  @NonNull
  public final TextView groupSortTitle;

  private DialogGroupSortBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupSortActivityBtn, @NonNull TextView groupSortAlphaBtn,
      @NonNull TextView groupSortTimeBtn, @NonNull TextView groupSortTitle) {
    this.rootView = rootView;
    this.groupSortActivityBtn = groupSortActivityBtn;
    this.groupSortAlphaBtn = groupSortAlphaBtn;
    this.groupSortTimeBtn = groupSortTimeBtn;
    this.groupSortTitle = groupSortTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupSortBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so the root has no layout params from a
    // container until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches separately, so a given parent contributes
    // layout params without being changed unless attachToParent is set; setting it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_group_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupSortBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in the alphabetical order of the id names, so when several views are absent
      // only the first in that order is reported.
      id = R.id.group_sort_activity_btn;
      TextView groupSortActivityBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupSortActivityBtn == null) {
        break missingId;
      }

      id = R.id.group_sort_alpha_btn;
      TextView groupSortAlphaBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupSortAlphaBtn == null) {
        break missingId;
      }

      id = R.id.group_sort_time_btn;
      TextView groupSortTimeBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupSortTimeBtn == null) {
        break missingId;
      }

      id = R.id.group_sort_title;
      TextView groupSortTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupSortTitle == null) {
        break missingId;
      }

      // Only reached once all four views are non-null, which is what lets every field be marked
      // NonNull.
      return new DialogGroupSortBinding((LinearLayout) rootView, groupSortActivityBtn,
          groupSortAlphaBtn, groupSortTimeBtn, groupSortTitle);
    }
    // If the activity view is found but the alpha view is not, id still holds group_sort_alpha_btn
    // here, and its resource name is what the exception reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
