package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Gives typed access to the forward-target item layout: a ConstraintLayout root with a circular
 * avatar image, a second image view and two text views. Callers go through inflate, which inflates
 * the layout and passes it to bind, or call bind on an existing view. bind looks up the four
 * children by id and throws at the first one missing, so a built binding has every view set.
 * getRoot returns the root.
 */
public final class ItemForwardTargetBinding implements ViewBinding {
  /**
   * Holds the passed view after a cast to ConstraintLayout in bind; another root type raises
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView forwardAvatarIv;

  @NonNull
  public final ImageView forwardCheckIv;

  @NonNull
  public final TextView forwardNameTv;

  @NonNull
  public final TextView forwardStatusTv;

  /**
   * Private and called only by bind after all four lookups succeed.
   */
  private ItemForwardTargetBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView forwardAvatarIv, @NonNull ImageView forwardCheckIv,
      @NonNull TextView forwardNameTv, @NonNull TextView forwardStatusTv) {
    this.rootView = rootView;
    this.forwardAvatarIv = forwardAvatarIv;
    this.forwardCheckIv = forwardCheckIv;
    this.forwardNameTv = forwardNameTv;
    this.forwardStatusTv = forwardStatusTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemForwardTargetBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the full form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemForwardTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so LayoutInflater returns the layout root; parent, if given, only supplies
    // layout parameters here.
    View root = inflater.inflate(R.layout.item_forward_target, parent, false);
    // Attaching needs a non-null parent; a null one with this flag set throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemForwardTargetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Checks run forward_avatar_iv, forward_check_iv, forward_name_tv, forward_status_tv. With
    // forward_check_iv absent, the avatar is found, the second lookup breaks, and id keeps
    // R.id.forward_check_iv.
    missingId: {
      id = R.id.forward_avatar_iv;
      // Searches the views under rootView and gives null when the id is not present.
      CircleImageView forwardAvatarIv = ViewBindings.findChildViewById(rootView, id);
      if (forwardAvatarIv == null) {
        break missingId;
      }

      id = R.id.forward_check_iv;
      ImageView forwardCheckIv = ViewBindings.findChildViewById(rootView, id);
      if (forwardCheckIv == null) {
        break missingId;
      }

      id = R.id.forward_name_tv;
      TextView forwardNameTv = ViewBindings.findChildViewById(rootView, id);
      if (forwardNameTv == null) {
        break missingId;
      }

      id = R.id.forward_status_tv;
      TextView forwardStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (forwardStatusTv == null) {
        break missingId;
      }

      // Only reached after all four lookups succeed.
      return new ItemForwardTargetBinding((ConstraintLayout) rootView, forwardAvatarIv,
          forwardCheckIv, forwardNameTv, forwardStatusTv);
    }
    // Resolves the failed id to its package:id/name text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here keeps callers from ever receiving a binding with a null view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
