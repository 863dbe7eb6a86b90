/*
 * Binds the admin log dialog layout: a LinearLayout root plus five TextViews for the title, the
 * body and the close, save and share actions. Callers get an instance from inflate, which inflates
 * the layout and passes its root to bind, or call bind directly on a view tree they already hold.
 * bind either finds all five children and builds the binding or throws, so a returned binding
 * never has a missing field.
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

public final class DialogAdminLogViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogBodyTv;

  @NonNull
  public final TextView dialogCloseBtn;

  @NonNull
  public final TextView dialogSaveBtn;

  @NonNull
  public final TextView dialogShareBtn;

  @NonNull
  public final TextView dialogTitleTv;

  private DialogAdminLogViewBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogBodyTv,
      @NonNull TextView dialogCloseBtn, @NonNull TextView dialogSaveBtn,
      @NonNull TextView dialogShareBtn, @NonNull TextView dialogTitleTv) {
    this.rootView = rootView;
    this.dialogBodyTv = dialogBodyTv;
    this.dialogCloseBtn = dialogCloseBtn;
    this.dialogSaveBtn = dialogSaveBtn;
    this.dialogShareBtn = dialogShareBtn;
    this.dialogTitleTv = dialogTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdminLogViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere; whoever shows it must add it themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdminLogViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_admin_log_view, parent, false);
    // Attaching happens here rather than through inflate so that bind receives the dialog's root,
    // not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdminLogViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field-name order. The first one that returns null breaks out with id still
    // naming it, so at most one missing view is ever reported.
    missingId: {
      id = R.id.dialog_body_tv;
      TextView dialogBodyTv = ViewBindings.findChildViewById(rootView, id);
      if (dialogBodyTv == null) {
        break missingId;
      }

      id = R.id.dialog_close_btn;
      TextView dialogCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogCloseBtn == null) {
        break missingId;
      }

      id = R.id.dialog_save_btn;
      TextView dialogSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogSaveBtn == null) {
        break missingId;
      }

      id = R.id.dialog_share_btn;
      TextView dialogShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogShareBtn == null) {
        break missingId;
      }

      id = R.id.dialog_title_tv;
      TextView dialogTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitleTv == null) {
        break missingId;
      }

      // Casting to LinearLayout means bind only accepts a root of that type; handing it any other
      // view type throws ClassCastException.
      return new DialogAdminLogViewBinding((LinearLayout) rootView, dialogBodyTv, dialogCloseBtn,
          dialogSaveBtn, dialogShareBtn, dialogTitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
