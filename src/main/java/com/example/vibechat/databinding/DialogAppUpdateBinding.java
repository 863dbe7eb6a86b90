/*
 * Binds the app update dialog layout, giving typed access to its title, message and confirm and
 * later TextViews under a LinearLayout root. Both inflate overloads lead to bind, which resolves
 * the four children and throws naming the first one it cannot find. No static state is kept
 * between calls, so each bind builds a fresh instance over the given tree.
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

public final class DialogAppUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appUpdateConfirm;

  @NonNull
  public final TextView appUpdateLater;

  @NonNull
  public final TextView appUpdateMessage;

  @NonNull
  public final TextView appUpdateTitle;

  private DialogAppUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull TextView appUpdateConfirm, @NonNull TextView appUpdateLater,
      @NonNull TextView appUpdateMessage, @NonNull TextView appUpdateTitle) {
    this.rootView = rootView;
    this.appUpdateConfirm = appUpdateConfirm;
    this.appUpdateLater = appUpdateLater;
    this.appUpdateMessage = appUpdateMessage;
    this.appUpdateTitle = appUpdateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_app_update, parent, false);
    // Only this branch attaches, and only when the caller asks; the inflate call itself always
    // keeps the view detached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppUpdateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A missing child breaks out here and skips construction. The four lookups run in order,
    // confirm first and title last, and that order decides which id gets reported.
    missingId: {
      id = R.id.app_update_confirm;
      TextView appUpdateConfirm = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateConfirm == null) {
        break missingId;
      }

      id = R.id.app_update_later;
      TextView appUpdateLater = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateLater == null) {
        break missingId;
      }

      id = R.id.app_update_message;
      TextView appUpdateMessage = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateMessage == null) {
        break missingId;
      }

      id = R.id.app_update_title;
      TextView appUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateTitle == null) {
        break missingId;
      }

      // Cast to LinearLayout: bind expects this layout's root type and fails with
      // ClassCastException on any other.
      return new DialogAppUpdateBinding((LinearLayout) rootView, appUpdateConfirm, appUpdateLater,
          appUpdateMessage, appUpdateTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
