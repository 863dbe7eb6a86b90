/*
 * Binds the admin request result dialog: a title, a message, a code chip and close, copy and open
 * chat actions, all TextViews under a LinearLayout root. inflate creates the layout and passes its
 * root to bind, and bind can also be called on an already inflated tree. Six lookups must all
 * succeed before the private constructor runs, so every public field of a returned instance refers
 * to a view in that tree.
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

public final class DialogAdminRequestResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogCloseBtn;

  @NonNull
  public final TextView dialogCodeChipTv;

  @NonNull
  public final TextView dialogCopyBtn;

  @NonNull
  public final TextView dialogMessageTv;

  @NonNull
  public final TextView dialogOpenChatBtn;

  @NonNull
  public final TextView dialogTitleTv;

  private DialogAdminRequestResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogCloseBtn, @NonNull TextView dialogCodeChipTv,
      @NonNull TextView dialogCopyBtn, @NonNull TextView dialogMessageTv,
      @NonNull TextView dialogOpenChatBtn, @NonNull TextView dialogTitleTv) {
    this.rootView = rootView;
    this.dialogCloseBtn = dialogCloseBtn;
    this.dialogCodeChipTv = dialogCodeChipTv;
    this.dialogCopyBtn = dialogCopyBtn;
    this.dialogMessageTv = dialogMessageTv;
    this.dialogOpenChatBtn = dialogOpenChatBtn;
    this.dialogTitleTv = dialogTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdminRequestResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root is returned detached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdminRequestResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. Doing so would return the parent instead of this
    // layout's root, and bind would then take the parent as its root.
    View root = inflater.inflate(R.layout.dialog_admin_request_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdminRequestResultBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Checks run in the order close, code chip, copy, message, open chat, title. If
    // dialog_copy_btn and dialog_title_tv are both absent, id stops at dialog_copy_btn and that is
    // the name thrown.
    missingId: {
      id = R.id.dialog_close_btn;
      TextView dialogCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogCloseBtn == null) {
        break missingId;
      }

      id = R.id.dialog_code_chip_tv;
      TextView dialogCodeChipTv = ViewBindings.findChildViewById(rootView, id);
      if (dialogCodeChipTv == null) {
        break missingId;
      }

      id = R.id.dialog_copy_btn;
      TextView dialogCopyBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogCopyBtn == null) {
        break missingId;
      }

      id = R.id.dialog_message_tv;
      TextView dialogMessageTv = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessageTv == null) {
        break missingId;
      }

      id = R.id.dialog_open_chat_btn;
      TextView dialogOpenChatBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogOpenChatBtn == null) {
        break missingId;
      }

      id = R.id.dialog_title_tv;
      TextView dialogTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitleTv == null) {
        break missingId;
      }

      return new DialogAdminRequestResultBinding((LinearLayout) rootView, dialogCloseBtn,
          dialogCodeChipTv, dialogCopyBtn, dialogMessageTv, dialogOpenChatBtn, dialogTitleTv);
    }
    // getResourceName gives the full package:type/name form of id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
