/*
 * Wraps the view tree of the dialog_group_rules layout in typed, final fields, so callers reach
 * its three text views without repeated id lookups. Both inflate overloads build the tree and hand
 * it to bind. bind resolves every required child by id and either constructs the binding or
 * throws. Nothing changes after construction.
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

public final class DialogGroupRulesBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts the view it is given to LinearLayout before storing
   * it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupRulesDialogBody;

  @NonNull
  public final TextView groupRulesDialogClose;

  @NonNull
  public final TextView groupRulesDialogTitle;

  private DialogGroupRulesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupRulesDialogBody, @NonNull TextView groupRulesDialogClose,
      @NonNull TextView groupRulesDialogTitle) {
    this.rootView = rootView;
    this.groupRulesDialogBody = groupRulesDialogBody;
    this.groupRulesDialogClose = groupRulesDialogClose;
    this.groupRulesDialogTitle = groupRulesDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupRulesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the inflated root is created without layout params
    // from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when a parent is given, so the parent only supplies layout params;
    // the addView below attaches on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_group_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupRulesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.group_rules_dialog_body;
      TextView groupRulesDialogBody = ViewBindings.findChildViewById(rootView, id);
      if (groupRulesDialogBody == null) {
        break missingId;
      }

      id = R.id.group_rules_dialog_close;
      TextView groupRulesDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (groupRulesDialogClose == null) {
        break missingId;
      }

      id = R.id.group_rules_dialog_title;
      TextView groupRulesDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupRulesDialogTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups found their view; the cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new DialogGroupRulesBinding((LinearLayout) rootView, groupRulesDialogBody,
          groupRulesDialogClose, groupRulesDialogTitle);
    }
    // Reached only through a break, with id still holding the lookup that failed; for example,
    // body found but close absent leaves id at group_rules_dialog_close, and that name appears in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
