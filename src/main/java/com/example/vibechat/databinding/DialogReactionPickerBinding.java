/*
 * Binds the dialog_reaction_picker layout: a title TextView, a GridLayout, and a cancel TextView.
 * inflate creates the views and hands the root to bind. bind checks that all three children exist
 * before returning, and throws otherwise. The GridLayout is returned as found; the binding adds
 * nothing to it, so any reaction cells must be added by the caller.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogReactionPickerBinding implements ViewBinding {
  /**
   * getRoot returns this view, which bind requires to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView reactionCancel;

  @NonNull
  public final GridLayout reactionRow;

  @NonNull
  public final TextView reactionTitle;

  private DialogReactionPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView reactionCancel, @NonNull GridLayout reactionRow,
      @NonNull TextView reactionTitle) {
    this.rootView = rootView;
    this.reactionCancel = reactionCancel;
    this.reactionRow = reactionRow;
    this.reactionTitle = reactionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReactionPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReactionPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root its layout params without attaching
    // it; attaching is handled just below.
    View root = inflater.inflate(R.layout.dialog_reaction_picker, parent, false);
    // Requires a non-null parent when true, otherwise NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReactionPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // On the first missing child, id keeps that child's ID; for example, a missing reaction_row
    // breaks out after reaction_cancel was found.
    missingId: {
      id = R.id.reaction_cancel;
      TextView reactionCancel = ViewBindings.findChildViewById(rootView, id);
      if (reactionCancel == null) {
        break missingId;
      }

      id = R.id.reaction_row;
      GridLayout reactionRow = ViewBindings.findChildViewById(rootView, id);
      if (reactionRow == null) {
        break missingId;
      }

      id = R.id.reaction_title;
      TextView reactionTitle = ViewBindings.findChildViewById(rootView, id);
      if (reactionTitle == null) {
        break missingId;
      }

      return new DialogReactionPickerBinding((LinearLayout) rootView, reactionCancel, reactionRow,
          reactionTitle);
    }
    // Looks up the readable resource name of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
