/*
 * Gives typed access to the dialog_message_actions layout: a title, a cancel text view, and a
 * nested LinearLayout container. inflate builds the tree and hands it to bind. bind resolves all
 * three by id and either constructs an immutable binding or throws naming the first one missing.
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

public final class DialogMessageActionsBinding implements ViewBinding {
  /**
   * The outer LinearLayout, returned by getRoot; it is distinct from messageActionsContainer,
   * which sits somewhere inside it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageActionsCancel;

  /**
   * A LinearLayout found by id below the root, not the root itself; its contents are not bound
   * here.
   */
  @NonNull
  public final LinearLayout messageActionsContainer;

  @NonNull
  public final TextView messageActionsTitle;

  private DialogMessageActionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView messageActionsCancel, @NonNull LinearLayout messageActionsContainer,
      @NonNull TextView messageActionsTitle) {
    this.rootView = rootView;
    this.messageActionsCancel = messageActionsCancel;
    this.messageActionsContainer = messageActionsContainer;
    this.messageActionsTitle = messageActionsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMessageActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and false, so the root is inflated detached without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMessageActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; addView below does it on request and needs parent to
    // be non-null.
    View root = inflater.inflate(R.layout.dialog_message_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMessageActionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.message_actions_cancel;
      TextView messageActionsCancel = ViewBindings.findChildViewById(rootView, id);
      if (messageActionsCancel == null) {
        break missingId;
      }

      id = R.id.message_actions_container;
      // Assigning to LinearLayout casts the lookup result, so a view with this id of another class
      // throws ClassCastException instead of being reported as missing.
      LinearLayout messageActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageActionsContainer == null) {
        break missingId;
      }

      id = R.id.message_actions_title;
      TextView messageActionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (messageActionsTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the root must also be a LinearLayout for the
      // cast to pass.
      return new DialogMessageActionsBinding((LinearLayout) rootView, messageActionsCancel,
          messageActionsContainer, messageActionsTitle);
    }
    // With cancel found but the container absent, id remains message_actions_container and the
    // exception names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
