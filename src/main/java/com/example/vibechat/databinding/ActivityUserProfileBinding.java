/*
 * Binds R.layout.activity_user_profile to final view fields. inflate creates the tree and then
 * calls bind, and bind can also run alone on a tree that already exists. Either way, an instance
 * exists only after every listed view has been found with a compatible type. The first missing id
 * ends the lookups, and a NullPointerException reports it by name.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityUserProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aboutTv;

  @NonNull
  public final LinearLayout actionsRow;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final AppCompatButton callBtn;

  @NonNull
  public final LinearLayout infoCard;

  @NonNull
  public final AppCompatButton messageBtn;

  /**
   * Typed as CircleImageView from the de.hdodenhof library, so the layout must declare a
   * compatible class under profile_image_view or bind throws a ClassCastException.
   */
  @NonNull
  public final CircleImageView profileImageView;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final TextView usernameTv;

  /**
   * Parameter order mirrors the call in bind; callBtn and messageBtn share a type, so swapping
   * them would compile but wire each field to the other button.
   */
  private ActivityUserProfileBinding(@NonNull ConstraintLayout rootView, @NonNull TextView aboutTv,
      @NonNull LinearLayout actionsRow, @NonNull ImageButton backBtn,
      @NonNull AppCompatButton callBtn, @NonNull LinearLayout infoCard,
      @NonNull AppCompatButton messageBtn, @NonNull CircleImageView profileImageView,
      @NonNull TextView statusTv, @NonNull TextView usernameTv) {
    this.rootView = rootView;
    this.aboutTv = aboutTv;
    this.actionsRow = actionsRow;
    this.backBtn = backBtn;
    this.callBtn = callBtn;
    this.infoCard = infoCard;
    this.messageBtn = messageBtn;
    this.profileImageView = profileImageView;
    this.statusTv = statusTv;
    this.usernameTv = usernameTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attachToParent true with a null parent
    // throws from addView.
    View root = inflater.inflate(R.layout.activity_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.about_tv;
      TextView aboutTv = ViewBindings.findChildViewById(rootView, id);
      if (aboutTv == null) {
        break missingId;
      }

      id = R.id.actions_row;
      LinearLayout actionsRow = ViewBindings.findChildViewById(rootView, id);
      if (actionsRow == null) {
        break missingId;
      }

      // back_btn is also used by other layouts, which does not clash because the search covers
      // only this rootView's descendants; if this tree held two views with the id, the first found
      // in child order would win.
      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.call_btn;
      AppCompatButton callBtn = ViewBindings.findChildViewById(rootView, id);
      if (callBtn == null) {
        break missingId;
      }

      id = R.id.info_card;
      LinearLayout infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.message_btn;
      AppCompatButton messageBtn = ViewBindings.findChildViewById(rootView, id);
      if (messageBtn == null) {
        break missingId;
      }

      id = R.id.profile_image_view;
      CircleImageView profileImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileImageView == null) {
        break missingId;
      }

      id = R.id.status_tv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      id = R.id.username_tv;
      TextView usernameTv = ViewBindings.findChildViewById(rootView, id);
      if (usernameTv == null) {
        break missingId;
      }

      return new ActivityUserProfileBinding((ConstraintLayout) rootView, aboutTv, actionsRow,
          backBtn, callBtn, infoCard, messageBtn, profileImageView, statusTv, usernameTv);
    }
    // Runs only after a break, so id holds the failed lookup. For example, if status_tv is missing
    // after about_tv through profile_image_view were all found, the message names status_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
