/*
 * Gives typed access to the views of the dialog_poll_create layout: a title, question and options
 * text fields, and two clickable TextViews for create and cancel. An instance can only be obtained
 * through inflate or bind. inflate builds the view tree from the layout and passes its root to
 * bind. bind looks up every required child by ID and throws if any is absent. All fields are set
 * once in the private constructor, so each instance stays tied to the one view tree it was built
 * from.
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

public final class DialogPollCreateBinding implements ViewBinding {
  /**
   * The dialog's root; bind casts the incoming view to LinearLayout so that getRoot can return
   * this narrower type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pollCancelBtn;

  @NonNull
  public final TextView pollCreateBtn;

  @NonNull
  public final TextView pollDialogTitle;

  @NonNull
  public final EditText pollOptionsInput;

  @NonNull
  public final EditText pollQuestionInput;

  private DialogPollCreateBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pollCancelBtn, @NonNull TextView pollCreateBtn,
      @NonNull TextView pollDialogTitle, @NonNull EditText pollOptionsInput,
      @NonNull EditText pollQuestionInput) {
    this.rootView = rootView;
    this.pollCancelBtn = pollCancelBtn;
    this.pollCreateBtn = pollCreateBtn;
    this.pollDialogTitle = pollDialogTitle;
    this.pollOptionsInput = pollOptionsInput;
    this.pollQuestionInput = pollQuestionInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPollCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPollCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the inflater only borrows the parent's layout
    // params; adding the view to the parent is left to the check below.
    View root = inflater.inflate(R.layout.dialog_poll_create, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPollCreateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step assigns id before searching, so the first null lookup breaks out with id naming
    // the missing view; for example, if only poll_dialog_title is absent, the two button lookups
    // succeed and the error names poll_dialog_title.
    missingId: {
      id = R.id.poll_cancel_btn;
      TextView pollCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (pollCancelBtn == null) {
        break missingId;
      }

      id = R.id.poll_create_btn;
      TextView pollCreateBtn = ViewBindings.findChildViewById(rootView, id);
      if (pollCreateBtn == null) {
        break missingId;
      }

      id = R.id.poll_dialog_title;
      TextView pollDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (pollDialogTitle == null) {
        break missingId;
      }

      id = R.id.poll_options_input;
      EditText pollOptionsInput = ViewBindings.findChildViewById(rootView, id);
      if (pollOptionsInput == null) {
        break missingId;
      }

      id = R.id.poll_question_input;
      EditText pollQuestionInput = ViewBindings.findChildViewById(rootView, id);
      if (pollQuestionInput == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the tree is not a LinearLayout.
      return new DialogPollCreateBinding((LinearLayout) rootView, pollCancelBtn, pollCreateBtn,
          pollDialogTitle, pollOptionsInput, pollQuestionInput);
    }
    // Converts the numeric ID into its resource name so the exception message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
