/*
 * Binds the admin request reply dialog layout, exposing its title, a text input and cancel and
 * submit buttons as typed fields. Inflation and direct binding both end in bind, which looks up
 * the four children under the root and throws naming the first one absent. Because the input is
 * typed as EditText, a layout that puts a different widget under dialog_input_et fails with
 * ClassCastException at that assignment rather than later at use.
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

public final class DialogAdminRequestReplyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogCancelBtn;

  @NonNull
  public final EditText dialogInputEt;

  @NonNull
  public final TextView dialogSubmitBtn;

  @NonNull
  public final TextView dialogTitleTv;

  private DialogAdminRequestReplyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogCancelBtn, @NonNull EditText dialogInputEt,
      @NonNull TextView dialogSubmitBtn, @NonNull TextView dialogTitleTv) {
    this.rootView = rootView;
    this.dialogCancelBtn = dialogCancelBtn;
    this.dialogInputEt = dialogInputEt;
    this.dialogSubmitBtn = dialogSubmitBtn;
    this.dialogTitleTv = dialogTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdminRequestReplyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attachment; the caller places the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdminRequestReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only lends layout params here. Passing false keeps the returned view
    // as this layout's own root, which bind needs.
    View root = inflater.inflate(R.layout.dialog_admin_request_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdminRequestReplyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Every null result jumps past the return to the throw below, with id naming the lookup that
    // failed. dialog_cancel_btn is checked first and dialog_title_tv last.
    missingId: {
      id = R.id.dialog_cancel_btn;
      TextView dialogCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancelBtn == null) {
        break missingId;
      }

      id = R.id.dialog_input_et;
      EditText dialogInputEt = ViewBindings.findChildViewById(rootView, id);
      if (dialogInputEt == null) {
        break missingId;
      }

      id = R.id.dialog_submit_btn;
      TextView dialogSubmitBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogSubmitBtn == null) {
        break missingId;
      }

      id = R.id.dialog_title_tv;
      TextView dialogTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitleTv == null) {
        break missingId;
      }

      return new DialogAdminRequestReplyBinding((LinearLayout) rootView, dialogCancelBtn,
          dialogInputEt, dialogSubmitBtn, dialogTitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
