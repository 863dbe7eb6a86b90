/*
 * Binds the group archive actions dialog. The inflate methods build
 * R.layout.dialog_group_archive_actions and pass the root to bind. bind finds the title and the
 * two archive text views by id and stores them, together with the LinearLayout root, in a new
 * instance. Callers attach their click handlers to these public fields.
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

public final class DialogGroupArchiveActionsBinding implements ViewBinding {
  /**
   * Must be the layout's outermost element, because bind casts the root it receives to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupArchiveActionsTitle;

  @NonNull
  public final TextView groupArchiveAllBtn;

  @NonNull
  public final TextView groupUnarchiveAllBtn;

  private DialogGroupArchiveActionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupArchiveActionsTitle, @NonNull TextView groupArchiveAllBtn,
      @NonNull TextView groupUnarchiveAllBtn) {
    this.rootView = rootView;
    this.groupArchiveActionsTitle = groupArchiveActionsTitle;
    this.groupArchiveAllBtn = groupArchiveAllBtn;
    this.groupUnarchiveAllBtn = groupUnarchiveAllBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupArchiveActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached; the caller adds it to the dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupArchiveActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself, and attaching is then done by
    // hand so that bind always gets that root.
    View root = inflater.inflate(R.layout.dialog_group_archive_actions, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupArchiveActionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.group_archive_actions_title;
      TextView groupArchiveActionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupArchiveActionsTitle == null) {
        break missingId;
      }

      id = R.id.group_archive_all_btn;
      TextView groupArchiveAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupArchiveAllBtn == null) {
        break missingId;
      }

      id = R.id.group_unarchive_all_btn;
      TextView groupUnarchiveAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupUnarchiveAllBtn == null) {
        break missingId;
      }

      // Runs only after all three views were found.
      return new DialogGroupArchiveActionsBinding((LinearLayout) rootView, groupArchiveActionsTitle,
          groupArchiveAllBtn, groupUnarchiveAllBtn);
    }
    // The error names the first absent id in lookup order, so if the title and both buttons are
    // missing, only group_archive_actions_title is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
