/*
 * Binds the clear chat confirmation dialog, exposing its title, message and cancel and confirm
 * TextViews as fields on one object. inflate produces the layout's root and passes it to bind.
 * bind looks up each child under that root and calls the private constructor only when all four
 * are found. A failed lookup ends in a NullPointerException whose message carries the missing
 * view's resource name.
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

public final class DialogClearChatConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clearChatDialogCancel;

  @NonNull
  public final TextView clearChatDialogConfirm;

  @NonNull
  public final TextView clearChatDialogMessage;

  @NonNull
  public final TextView clearChatDialogTitle;

  private DialogClearChatConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull TextView clearChatDialogCancel, @NonNull TextView clearChatDialogConfirm,
      @NonNull TextView clearChatDialogMessage, @NonNull TextView clearChatDialogTitle) {
    this.rootView = rootView;
    this.clearChatDialogCancel = clearChatDialogCancel;
    this.clearChatDialogConfirm = clearChatDialogConfirm;
    this.clearChatDialogMessage = clearChatDialogMessage;
    this.clearChatDialogTitle = clearChatDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClearChatConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, the plain case where the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClearChatConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root; the parent, if not
    // null, only shapes its layout params.
    View root = inflater.inflate(R.layout.dialog_clear_chat_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClearChatConfirmBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run cancel, confirm, message, title. The first null breaks out with id left on that
    // view, so if confirm and title are both absent only confirm is named.
    missingId: {
      id = R.id.clear_chat_dialog_cancel;
      TextView clearChatDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (clearChatDialogCancel == null) {
        break missingId;
      }

      id = R.id.clear_chat_dialog_confirm;
      TextView clearChatDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (clearChatDialogConfirm == null) {
        break missingId;
      }

      id = R.id.clear_chat_dialog_message;
      TextView clearChatDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (clearChatDialogMessage == null) {
        break missingId;
      }

      id = R.id.clear_chat_dialog_title;
      TextView clearChatDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (clearChatDialogTitle == null) {
        break missingId;
      }

      return new DialogClearChatConfirmBinding((LinearLayout) rootView, clearChatDialogCancel,
          clearChatDialogConfirm, clearChatDialogMessage, clearChatDialogTitle);
    }
    // id here is always the last id assigned before the break, which gives the view the error
    // names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
