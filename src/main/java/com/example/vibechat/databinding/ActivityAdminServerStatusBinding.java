/*
 * Wraps the views of the activity_admin_server_status layout: seventeen public child views plus
 * the root, read as final fields. inflate builds the tree from that layout and passes the root to
 * bind. bind looks up every child id in alphabetical id order and calls the private constructor
 * only when all of them are present. A missing id stops bind with a NullPointerException naming
 * the first missing id. Because the fields are final and set once, a binding always points at the
 * views found when it was made.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityAdminServerStatusBinding implements ViewBinding {
  /**
   * Exposed through getRoot. It must be a ConstraintLayout, because bind casts the root to that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView apiValueTv;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView errorTv;

  @NonNull
  public final TextView healthValueTv;

  @NonNull
  public final TextView hintTv;

  @NonNull
  public final TextView lastRequestValueTv;

  /**
   * pendingBar and supportBar are the only ProgressBar fields. Of the other fifteen public views,
   * backBtn is an ImageButton and the rest are TextViews.
   */
  @NonNull
  public final ProgressBar pendingBar;

  @NonNull
  public final TextView pendingValueTv;

  @NonNull
  public final TextView pgValueTv;

  @NonNull
  public final TextView pushValueTv;

  @NonNull
  public final TextView redisValueTv;

  /**
   * Typed as TextView, not as a button class, so any TextView subclass placed under refresh_btn
   * satisfies it.
   */
  @NonNull
  public final TextView refreshBtn;

  @NonNull
  public final TextView stateTv;

  @NonNull
  public final ProgressBar supportBar;

  @NonNull
  public final TextView supportValueTv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView uptimeValueTv;

  /**
   * Private; bind is the only caller, and it passes all seventeen views already checked for null,
   * in declaration order.
   */
  private ActivityAdminServerStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView apiValueTv, @NonNull ImageButton backBtn, @NonNull TextView errorTv,
      @NonNull TextView healthValueTv, @NonNull TextView hintTv,
      @NonNull TextView lastRequestValueTv, @NonNull ProgressBar pendingBar,
      @NonNull TextView pendingValueTv, @NonNull TextView pgValueTv, @NonNull TextView pushValueTv,
      @NonNull TextView redisValueTv, @NonNull TextView refreshBtn, @NonNull TextView stateTv,
      @NonNull ProgressBar supportBar, @NonNull TextView supportValueTv, @NonNull TextView titleTv,
      @NonNull TextView uptimeValueTv) {
    this.rootView = rootView;
    this.apiValueTv = apiValueTv;
    this.backBtn = backBtn;
    this.errorTv = errorTv;
    this.healthValueTv = healthValueTv;
    this.hintTv = hintTv;
    this.lastRequestValueTv = lastRequestValueTv;
    this.pendingBar = pendingBar;
    this.pendingValueTv = pendingValueTv;
    this.pgValueTv = pgValueTv;
    this.pushValueTv = pushValueTv;
    this.redisValueTv = redisValueTv;
    this.refreshBtn = refreshBtn;
    this.stateTv = stateTv;
    this.supportBar = supportBar;
    this.supportValueTv = supportValueTv;
    this.titleTv = titleTv;
    this.uptimeValueTv = uptimeValueTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminServerStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, so the caller must attach getRoot() itself, for example
    // through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminServerStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument makes inflate return the layout root itself, and bind depends on that;
    // attaching is done by hand just below.
    View root = inflater.inflate(R.layout.activity_admin_server_status, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminServerStatusBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookup order sets which id the error names. For example, if error_tv and uptime_value_tv
      // are both absent, the check on error_tv runs first and the message names it.
      id = R.id.api_value_tv;
      TextView apiValueTv = ViewBindings.findChildViewById(rootView, id);
      if (apiValueTv == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.error_tv;
      TextView errorTv = ViewBindings.findChildViewById(rootView, id);
      if (errorTv == null) {
        break missingId;
      }

      id = R.id.health_value_tv;
      TextView healthValueTv = ViewBindings.findChildViewById(rootView, id);
      if (healthValueTv == null) {
        break missingId;
      }

      id = R.id.hint_tv;
      TextView hintTv = ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
        break missingId;
      }

      id = R.id.last_request_value_tv;
      TextView lastRequestValueTv = ViewBindings.findChildViewById(rootView, id);
      if (lastRequestValueTv == null) {
        break missingId;
      }

      id = R.id.pending_bar;
      // A view under pending_bar must be a ProgressBar; a TextView with that id would make the
      // generic assignment throw ClassCastException instead of breaking out.
      ProgressBar pendingBar = ViewBindings.findChildViewById(rootView, id);
      if (pendingBar == null) {
        break missingId;
      }

      id = R.id.pending_value_tv;
      TextView pendingValueTv = ViewBindings.findChildViewById(rootView, id);
      if (pendingValueTv == null) {
        break missingId;
      }

      id = R.id.pg_value_tv;
      TextView pgValueTv = ViewBindings.findChildViewById(rootView, id);
      if (pgValueTv == null) {
        break missingId;
      }

      id = R.id.push_value_tv;
      TextView pushValueTv = ViewBindings.findChildViewById(rootView, id);
      if (pushValueTv == null) {
        break missingId;
      }

      id = R.id.redis_value_tv;
      TextView redisValueTv = ViewBindings.findChildViewById(rootView, id);
      if (redisValueTv == null) {
        break missingId;
      }

      // Any TextView subclass passes here, including Button, since the lookup only asks for a
      // TextView.
      id = R.id.refresh_btn;
      TextView refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.state_tv;
      TextView stateTv = ViewBindings.findChildViewById(rootView, id);
      if (stateTv == null) {
        break missingId;
      }

      id = R.id.support_bar;
      // supportBar, like pendingBar, needs a ProgressBar, so swapping either bar for a text view
      // in the layout breaks binding.
      ProgressBar supportBar = ViewBindings.findChildViewById(rootView, id);
      if (supportBar == null) {
        break missingId;
      }

      id = R.id.support_value_tv;
      TextView supportValueTv = ViewBindings.findChildViewById(rootView, id);
      if (supportValueTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.uptime_value_tv;
      TextView uptimeValueTv = ViewBindings.findChildViewById(rootView, id);
      if (uptimeValueTv == null) {
        break missingId;
      }

      // The root is cast only after all seventeen checks pass, so a wrong root type surfaces as
      // ClassCastException only for layouts that contain every required id.
      return new ActivityAdminServerStatusBinding((ConstraintLayout) rootView, apiValueTv, backBtn,
          errorTv, healthValueTv, hintTv, lastRequestValueTv, pendingBar, pendingValueTv, pgValueTv,
          pushValueTv, redisValueTv, refreshBtn, stateTv, supportBar, supportValueTv, titleTv,
          uptimeValueTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the int id back into a readable name of the form package:id/entry for
    // the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
