/*
 * Binds the views of the dialog_profile_edit layout: a title, one EditText for the value being
 * edited, and save and cancel TextViews. inflate creates the tree and passes it to bind. bind
 * resolves every child by ID, in a fixed order, before building the object, so a returned binding
 * always holds non-null references. Apart from the optional attach step in inflate, the class only
 * finds and stores views; click handling and reading the input belong to its callers.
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

public final class DialogProfileEditBinding implements ViewBinding {
  /**
   * Root returned by getRoot. It is typed LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView profileEditCancelBtn;

  @NonNull
  public final EditText profileEditInput;

  @NonNull
  public final TextView profileEditSaveBtn;

  @NonNull
  public final TextView profileEditTitle;

  private DialogProfileEditBinding(@NonNull LinearLayout rootView,
      @NonNull TextView profileEditCancelBtn, @NonNull EditText profileEditInput,
      @NonNull TextView profileEditSaveBtn, @NonNull TextView profileEditTitle) {
    this.rootView = rootView;
    this.profileEditCancelBtn = profileEditCancelBtn;
    this.profileEditInput = profileEditInput;
    this.profileEditSaveBtn = profileEditSaveBtn;
    this.profileEditTitle = profileEditTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false. The root is then neither attached nor given a
    // parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that parent only supplies layout params; the view is
    // added to parent below, and only on request.
    View root = inflater.inflate(R.layout.dialog_profile_edit, parent, false);
    // A true flag with a null parent fails with NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProfileEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A lookup that returns null breaks out of this block, leaving id set to that view's ID; if
    // profile_edit_save_btn is missing, the cancel and input lookups pass and the error reports
    // profile_edit_save_btn.
    missingId: {
      id = R.id.profile_edit_cancel_btn;
      TextView profileEditCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (profileEditCancelBtn == null) {
        break missingId;
      }

      id = R.id.profile_edit_input;
      EditText profileEditInput = ViewBindings.findChildViewById(rootView, id);
      if (profileEditInput == null) {
        break missingId;
      }

      id = R.id.profile_edit_save_btn;
      TextView profileEditSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (profileEditSaveBtn == null) {
        break missingId;
      }

      id = R.id.profile_edit_title;
      TextView profileEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (profileEditTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when rootView is not a LinearLayout.
      return new DialogProfileEditBinding((LinearLayout) rootView, profileEditCancelBtn,
          profileEditInput, profileEditSaveBtn, profileEditTitle);
    }
    // Resolves the ID to its resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
