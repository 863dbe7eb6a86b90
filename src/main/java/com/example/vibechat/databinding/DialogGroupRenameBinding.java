/*
 * Binds the rename-group dialog: a title, an input field, and save and cancel text views. inflate
 * builds R.layout.dialog_group_rename and passes the root to bind. bind resolves the four children
 * in alphabetical order and stores them with the LinearLayout root. Callers typically prefill and
 * read groupRenameInput, and wire up the save and cancel views.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogGroupRenameBinding implements ViewBinding {
  /**
   * Must be the layout's top element; bind casts its argument to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupRenameCancelBtn;

  @NonNull
  public final EditText groupRenameInput;

  @NonNull
  public final TextView groupRenameSaveBtn;

  @NonNull
  public final TextView groupRenameTitle;

  private DialogGroupRenameBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupRenameCancelBtn, @NonNull EditText groupRenameInput,
      @NonNull TextView groupRenameSaveBtn, @NonNull TextView groupRenameTitle) {
    this.rootView = rootView;
    this.groupRenameCancelBtn = groupRenameCancelBtn;
    this.groupRenameInput = groupRenameInput;
    this.groupRenameSaveBtn = groupRenameSaveBtn;
    this.groupRenameTitle = groupRenameTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupRenameBinding inflate(@NonNull LayoutInflater inflater) {
    // The caller gets a detached root and adds it to the dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupRenameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root rather than parent, which is what bind needs;
    // parent only informs the layout params.
    View root = inflater.inflate(R.layout.dialog_group_rename, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attaching is requested with a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupRenameBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.group_rename_cancel_btn;
      TextView groupRenameCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupRenameCancelBtn == null) {
        break missingId;
      }

      id = R.id.group_rename_input;
      EditText groupRenameInput = ViewBindings.findChildViewById(rootView, id);
      if (groupRenameInput == null) {
        break missingId;
      }

      id = R.id.group_rename_save_btn;
      TextView groupRenameSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupRenameSaveBtn == null) {
        break missingId;
      }

      id = R.id.group_rename_title;
      TextView groupRenameTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupRenameTitle == null) {
        break missingId;
      }

      // Runs only once all four views are present; a non-LinearLayout root throws
      // ClassCastException here.
      return new DialogGroupRenameBinding((LinearLayout) rootView, groupRenameCancelBtn,
          groupRenameInput, groupRenameSaveBtn, groupRenameTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The id left from the failed step becomes the message, for example
    // com.example.vibechat:id/group_rename_save_btn when the save view is the first one missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
