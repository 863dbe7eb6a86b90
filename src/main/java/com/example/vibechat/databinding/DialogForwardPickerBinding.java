/*
 * Binds the forward picker dialog: a title, cancel and send TextViews and a RecyclerView of
 * forward targets under a LinearLayout root. Inflation goes through bind, which resolves all four
 * children before building the instance and otherwise throws naming the first missing one. The
 * RecyclerView field is only a reference to the list widget; this class sets no adapter or layout
 * manager on it.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogForwardPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView forwardCancelBtn;

  @NonNull
  public final TextView forwardDialogTitle;

  @NonNull
  public final TextView forwardSendBtn;

  @NonNull
  public final RecyclerView forwardTargetsRv;

  private DialogForwardPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView forwardCancelBtn, @NonNull TextView forwardDialogTitle,
      @NonNull TextView forwardSendBtn, @NonNull RecyclerView forwardTargetsRv) {
    this.rootView = rootView;
    this.forwardCancelBtn = forwardCancelBtn;
    this.forwardDialogTitle = forwardDialogTitle;
    this.forwardSendBtn = forwardSendBtn;
    this.forwardTargetsRv = forwardTargetsRv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogForwardPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: the root gets no container layout params and is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogForwardPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the picker's own root for bind; attaching, if asked for, is
    // done just below.
    View root = inflater.inflate(R.layout.dialog_forward_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogForwardPickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run cancel, title, send, then the targets list. On the first null, id keeps that
    // view and control jumps to the throw.
    missingId: {
      id = R.id.forward_cancel_btn;
      TextView forwardCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (forwardCancelBtn == null) {
        break missingId;
      }

      id = R.id.forward_dialog_title;
      TextView forwardDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (forwardDialogTitle == null) {
        break missingId;
      }

      id = R.id.forward_send_btn;
      TextView forwardSendBtn = ViewBindings.findChildViewById(rootView, id);
      if (forwardSendBtn == null) {
        break missingId;
      }

      id = R.id.forward_targets_rv;
      RecyclerView forwardTargetsRv = ViewBindings.findChildViewById(rootView, id);
      if (forwardTargetsRv == null) {
        break missingId;
      }

      // Cast to LinearLayout: a tree whose root is another type fails here with
      // ClassCastException.
      return new DialogForwardPickerBinding((LinearLayout) rootView, forwardCancelBtn,
          forwardDialogTitle, forwardSendBtn, forwardTargetsRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
