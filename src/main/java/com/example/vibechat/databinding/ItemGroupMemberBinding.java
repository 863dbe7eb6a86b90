/*
 * Wraps one inflated item_group_member row, exposing its LinearLayout root and four child views as
 * typed, non-null fields. Both inflate overloads end in bind, which finds each child by ID and
 * calls the private constructor only after all four are found, so a binding never exists with a
 * missing child. If any child is absent, bind throws NullPointerException naming that view's
 * resource ID instead of returning.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemGroupMemberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView memberAvatar;

  @NonNull
  public final TextView memberMeta;

  @NonNull
  public final TextView memberName;

  @NonNull
  public final TextView memberRole;

  /**
   * Private so that every instance comes from bind, which has already checked each argument for
   * null.
   */
  private ItemGroupMemberBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView memberAvatar, @NonNull TextView memberMeta,
      @NonNull TextView memberName, @NonNull TextView memberRole) {
    this.rootView = rootView;
    this.memberAvatar = memberAvatar;
    this.memberMeta = memberMeta;
    this.memberName = memberName;
    this.memberRole = memberRole;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the row, but attaching
    // stays false here and is done by hand below; with attachToParent true the parent must be
    // non-null.
    View root = inflater.inflate(R.layout.item_group_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupMemberBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the lookup.
    int id;
    // A break jumps past the return to the throw below while id still holds the failed ID; for
    // example, if member_name is absent, the message reports member_name, not member_meta.
    missingId: {
      id = R.id.member_avatar;
      CircleImageView memberAvatar = ViewBindings.findChildViewById(rootView, id);
      if (memberAvatar == null) {
        break missingId;
      }

      id = R.id.member_meta;
      TextView memberMeta = ViewBindings.findChildViewById(rootView, id);
      if (memberMeta == null) {
        break missingId;
      }

      id = R.id.member_name;
      TextView memberName = ViewBindings.findChildViewById(rootView, id);
      if (memberName == null) {
        break missingId;
      }

      id = R.id.member_role;
      TextView memberRole = ViewBindings.findChildViewById(rootView, id);
      if (memberRole == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ItemGroupMemberBinding((LinearLayout) rootView, memberAvatar, memberMeta,
          memberName, memberRole);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
