/*
 * Binds the views of the group invites list layout to typed, non-null fields. inflate builds the
 * layout and passes its root to bind, and bind also works on a root inflated elsewhere. bind finds
 * four child views in a fixed order and throws, naming the first missing id, if any is absent.
 * getRoot returns the LinearLayout root.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityGroupInvitesBinding implements ViewBinding {
  /**
   * Unlike the ConstraintLayout roots of the other layouts, this root is a LinearLayout, matching
   * the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as ImageView, so callers see only the ImageView API for this back control.
   */
  @NonNull
  public final ImageView invitesBackBtn;

  @NonNull
  public final TextView invitesEmpty;

  @NonNull
  public final RecyclerView invitesRv;

  @NonNull
  public final TextView invitesTitle;

  private ActivityGroupInvitesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView invitesBackBtn, @NonNull TextView invitesEmpty,
      @NonNull RecyclerView invitesRv, @NonNull TextView invitesTitle) {
    this.rootView = rootView;
    this.invitesBackBtn = invitesBackBtn;
    this.invitesEmpty = invitesEmpty;
    this.invitesRv = invitesRv;
    this.invitesTitle = invitesTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupInvitesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupInvitesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes layout params only. Attaching follows, and a true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_group_invites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupInvitesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each failed lookup breaks to the throw. Only a root containing all four ids reaches the
    // return.
    missingId: {
      id = R.id.invites_back_btn;
      ImageView invitesBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (invitesBackBtn == null) {
        break missingId;
      }

      id = R.id.invites_empty;
      TextView invitesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (invitesEmpty == null) {
        break missingId;
      }

      id = R.id.invites_rv;
      RecyclerView invitesRv = ViewBindings.findChildViewById(rootView, id);
      if (invitesRv == null) {
        break missingId;
      }

      id = R.id.invites_title;
      TextView invitesTitle = ViewBindings.findChildViewById(rootView, id);
      if (invitesTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityGroupInvitesBinding((LinearLayout) rootView, invitesBackBtn, invitesEmpty,
          invitesRv, invitesTitle);
    }
    // id holds the failed lookup. For example, if only invites_rv is missing, the message names
    // that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
