/*
 * Gives typed access to the three text views of the dialog_groups_coming_soon layout: message, ok
 * and title. inflate builds the view tree and passes it to bind. bind resolves each child by id
 * and either returns an immutable binding or throws when a required view is absent.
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

public final class DialogGroupsComingSoonBinding implements ViewBinding {
  /**
   * Holds the layout root handed to bind, available to callers through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupsComingSoonMessage;

  @NonNull
  public final TextView groupsComingSoonOk;

  @NonNull
  public final TextView groupsComingSoonTitle;

  private DialogGroupsComingSoonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupsComingSoonMessage, @NonNull TextView groupsComingSoonOk,
      @NonNull TextView groupsComingSoonTitle) {
    this.rootView = rootView;
    this.groupsComingSoonMessage = groupsComingSoonMessage;
    this.groupsComingSoonOk = groupsComingSoonOk;
    this.groupsComingSoonTitle = groupsComingSoonTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupsComingSoonBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so no container layout params are applied to the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupsComingSoonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true the root is added here instead,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_groups_coming_soon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupsComingSoonBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // Each lookup searches the root's descendants for the id; a null result stops the block at
      // once, so later views are not searched.
      id = R.id.groups_coming_soon_message;
      TextView groupsComingSoonMessage = ViewBindings.findChildViewById(rootView, id);
      if (groupsComingSoonMessage == null) {
        break missingId;
      }

      id = R.id.groups_coming_soon_ok;
      TextView groupsComingSoonOk = ViewBindings.findChildViewById(rootView, id);
      if (groupsComingSoonOk == null) {
        break missingId;
      }

      id = R.id.groups_coming_soon_title;
      TextView groupsComingSoonTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupsComingSoonTitle == null) {
        break missingId;
      }

      // All three views exist here; the cast requires the root to be a LinearLayout and throws
      // ClassCastException otherwise.
      return new DialogGroupsComingSoonBinding((LinearLayout) rootView, groupsComingSoonMessage,
          groupsComingSoonOk, groupsComingSoonTitle);
    }
    // With id left at the failed lookup, a message view present but an ok view missing yields an
    // exception naming groups_coming_soon_ok.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
