/*
 * Holds direct references to the views of one person_item_rv list row, built either by inflating
 * that layout or by binding an existing view. inflate delegates to bind, which looks up eight
 * required children by id in order and throws with the resource name of the first missing one. The
 * instance stores only these final references and the ConstraintLayout root returned by getRoot.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binding for user/chat list row with avatar, name, and last message preview.
 */
public final class PersonItemRvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is set once by the private constructor from a view that bind has already
   * found, so none is null on a constructed binding.
   */
  @NonNull
  public final TextView lastMessageTv;

  @NonNull
  public final TextView lastTimeTv;

  @NonNull
  public final TextView messageCountTv;

  /**
   * profileIv is a CircleImageView from the de.hdodenhof library, so the layout must declare that
   * class at profile_iv or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView profileIv;

  @NonNull
  public final ImageButton quickMessageBtn;

  @NonNull
  public final TextView stateBadgeTv;

  @NonNull
  public final View statusIndicator;

  @NonNull
  public final TextView usernameTv;

  private PersonItemRvBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView lastMessageTv, @NonNull TextView lastTimeTv,
      @NonNull TextView messageCountTv, @NonNull CircleImageView profileIv,
      @NonNull ImageButton quickMessageBtn, @NonNull TextView stateBadgeTv,
      @NonNull View statusIndicator, @NonNull TextView usernameTv) {
    this.rootView = rootView;
    this.lastMessageTv = lastMessageTv;
    this.lastTimeTv = lastTimeTv;
    this.messageCountTv = messageCountTv;
    this.profileIv = profileIv;
    this.quickMessageBtn = quickMessageBtn;
    this.stateBadgeTv = stateBadgeTv;
    this.statusIndicator = statusIndicator;
    this.usernameTv = usernameTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonItemRvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes the parent to the inflater only for layout parameters and attaches by hand afterwards,
   * so the view handed to bind is always the row root; attachToParent true requires a non-null
   * parent.
   */
  @NonNull
  public static PersonItemRvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.person_item_rv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind breaks out of the labeled missingId block on the first failed lookup, which leaves id set
   * to that view's id and skips the constructor. For example, if state_badge_tv is absent, the
   * five earlier lookups succeed, the sixth breaks, and the message names id/state_badge_tv.
   */
  @NonNull
  public static PersonItemRvBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.last_message_tv;
      TextView lastMessageTv = ViewBindings.findChildViewById(rootView, id);
      if (lastMessageTv == null) {
        break missingId;
      }

      id = R.id.last_time_tv;
      TextView lastTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (lastTimeTv == null) {
        break missingId;
      }

      id = R.id.message_count_tv;
      TextView messageCountTv = ViewBindings.findChildViewById(rootView, id);
      if (messageCountTv == null) {
        break missingId;
      }

      id = R.id.profile_iv;
      CircleImageView profileIv = ViewBindings.findChildViewById(rootView, id);
      if (profileIv == null) {
        break missingId;
      }

      id = R.id.quick_message_btn;
      ImageButton quickMessageBtn = ViewBindings.findChildViewById(rootView, id);
      if (quickMessageBtn == null) {
        break missingId;
      }

      id = R.id.state_badge_tv;
      TextView stateBadgeTv = ViewBindings.findChildViewById(rootView, id);
      if (stateBadgeTv == null) {
        break missingId;
      }

      id = R.id.status_indicator;
      View statusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicator == null) {
        break missingId;
      }

      id = R.id.username_tv;
      TextView usernameTv = ViewBindings.findChildViewById(rootView, id);
      if (usernameTv == null) {
        break missingId;
      }

      // The root is cast only after all eight children are found, so a root that is not a
      // ConstraintLayout fails with ClassCastException instead of the missing-view error.
      return new PersonItemRvBinding((ConstraintLayout) rootView, lastMessageTv, lastTimeTv,
          messageCountTv, profileIv, quickMessageBtn, stateBadgeTv, statusIndicator, usernameTv);
    }
    // getResourceName converts the stored id into its full resource name for the message, and the
    // thrown NullPointerException means bind never returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
