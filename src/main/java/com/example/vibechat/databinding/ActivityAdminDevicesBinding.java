/*
 * Wraps the inflated admin-devices layout and hands out typed references to its nineteen named
 * child views. Both inflate overloads lead into bind, which looks up each required id beneath the
 * root in a fixed order, stops at the first one that is absent and throws, and otherwise passes
 * every view to the private constructor. The resulting object holds nothing but these final
 * references, so a caller can inflate once, keep the binding, and reach widgets through its fields
 * and getRoot instead of searching the tree again.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

/**
 * Instances come only from the static factories because the constructor is private; getRoot is the
 * ViewBinding entry point generic code relies on.
 */
public final class ActivityAdminDevicesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView androidHashValueTv;

  @NonNull
  public final TextView appVersionValueTv;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView blockHintTv;

  @NonNull
  public final TextView blockStateTv;

  @NonNull
  public final TextView copyAndroidHashBtn;

  @NonNull
  public final TextView copyTokenBtn;

  @NonNull
  public final TextView deviceSummaryTv;

  @NonNull
  public final TextView deviceTokenValueTv;

  @NonNull
  public final TextView openAttemptsBtn;

  @NonNull
  public final TextView refreshBtn;

  @NonNull
  public final LinearLayout serverDevicesContainer;

  @NonNull
  public final TextView serverDevicesEmptyTv;

  @NonNull
  public final TextView serverHintTv;

  @NonNull
  public final ProgressBar serverLoadingPb;

  @NonNull
  public final TextView serverSearchBtn;

  @NonNull
  public final EditText serverSearchEt;

  @NonNull
  public final TextView serverStateTv;

  @NonNull
  public final TextView titleTv;

  /**
   * Only reachable from bind, which has already null-checked each argument; most parameters share
   * the TextView type, so the argument order in bind must match this list or views would be
   * swapped without a compile error.
   */
  private ActivityAdminDevicesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView androidHashValueTv, @NonNull TextView appVersionValueTv,
      @NonNull ImageButton backBtn, @NonNull TextView blockHintTv, @NonNull TextView blockStateTv,
      @NonNull TextView copyAndroidHashBtn, @NonNull TextView copyTokenBtn,
      @NonNull TextView deviceSummaryTv, @NonNull TextView deviceTokenValueTv,
      @NonNull TextView openAttemptsBtn, @NonNull TextView refreshBtn,
      @NonNull LinearLayout serverDevicesContainer, @NonNull TextView serverDevicesEmptyTv,
      @NonNull TextView serverHintTv, @NonNull ProgressBar serverLoadingPb,
      @NonNull TextView serverSearchBtn, @NonNull EditText serverSearchEt,
      @NonNull TextView serverStateTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.androidHashValueTv = androidHashValueTv;
    this.appVersionValueTv = appVersionValueTv;
    this.backBtn = backBtn;
    this.blockHintTv = blockHintTv;
    this.blockStateTv = blockStateTv;
    this.copyAndroidHashBtn = copyAndroidHashBtn;
    this.copyTokenBtn = copyTokenBtn;
    this.deviceSummaryTv = deviceSummaryTv;
    this.deviceTokenValueTv = deviceTokenValueTv;
    this.openAttemptsBtn = openAttemptsBtn;
    this.refreshBtn = refreshBtn;
    this.serverDevicesContainer = serverDevicesContainer;
    this.serverDevicesEmptyTv = serverDevicesEmptyTv;
    this.serverHintTv = serverHintTv;
    this.serverLoadingPb = serverLoadingPb;
    this.serverSearchBtn = serverSearchBtn;
    this.serverSearchEt = serverSearchEt;
    this.serverStateTv = serverStateTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching: the parent still supplies layout parameters,
    // but LayoutInflater returns the new root rather than the parent, which is the view bind must
    // search and cast.
    View root = inflater.inflate(R.layout.activity_admin_devices, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminDevicesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Each lookup assigns id before searching, so when the block is left early id still names the
    // view that was not found and every later lookup is skipped.
    missingId: {
      // Only the first missing id is reported: if the layout lacked both back_btn and title_tv, id
      // would hold R.id.back_btn when the block exits, because the title_tv check never runs.
      id = R.id.android_hash_value_tv;
      TextView androidHashValueTv = ViewBindings.findChildViewById(rootView, id);
      if (androidHashValueTv == null) {
        break missingId;
      }

      id = R.id.app_version_value_tv;
      TextView appVersionValueTv = ViewBindings.findChildViewById(rootView, id);
      if (appVersionValueTv == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.block_hint_tv;
      TextView blockHintTv = ViewBindings.findChildViewById(rootView, id);
      if (blockHintTv == null) {
        break missingId;
      }

      id = R.id.block_state_tv;
      TextView blockStateTv = ViewBindings.findChildViewById(rootView, id);
      if (blockStateTv == null) {
        break missingId;
      }

      id = R.id.copy_android_hash_btn;
      TextView copyAndroidHashBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyAndroidHashBtn == null) {
        break missingId;
      }

      id = R.id.copy_token_btn;
      TextView copyTokenBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyTokenBtn == null) {
        break missingId;
      }

      id = R.id.device_summary_tv;
      TextView deviceSummaryTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceSummaryTv == null) {
        break missingId;
      }

      id = R.id.device_token_value_tv;
      TextView deviceTokenValueTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceTokenValueTv == null) {
        break missingId;
      }

      id = R.id.open_attempts_btn;
      TextView openAttemptsBtn = ViewBindings.findChildViewById(rootView, id);
      if (openAttemptsBtn == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      TextView refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.server_devices_container;
      LinearLayout serverDevicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (serverDevicesContainer == null) {
        break missingId;
      }

      id = R.id.server_devices_empty_tv;
      TextView serverDevicesEmptyTv = ViewBindings.findChildViewById(rootView, id);
      if (serverDevicesEmptyTv == null) {
        break missingId;
      }

      id = R.id.server_hint_tv;
      TextView serverHintTv = ViewBindings.findChildViewById(rootView, id);
      if (serverHintTv == null) {
        break missingId;
      }

      id = R.id.server_loading_pb;
      ProgressBar serverLoadingPb = ViewBindings.findChildViewById(rootView, id);
      if (serverLoadingPb == null) {
        break missingId;
      }

      id = R.id.server_search_btn;
      TextView serverSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (serverSearchBtn == null) {
        break missingId;
      }

      id = R.id.server_search_et;
      EditText serverSearchEt = ViewBindings.findChildViewById(rootView, id);
      if (serverSearchEt == null) {
        break missingId;
      }

      id = R.id.server_state_tv;
      TextView serverStateTv = ViewBindings.findChildViewById(rootView, id);
      if (serverStateTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned views.
      return new ActivityAdminDevicesBinding((ConstraintLayout) rootView, androidHashValueTv,
          appVersionValueTv, backBtn, blockHintTv, blockStateTv, copyAndroidHashBtn, copyTokenBtn,
          deviceSummaryTv, deviceTokenValueTv, openAttemptsBtn, refreshBtn, serverDevicesContainer,
          serverDevicesEmptyTv, serverHintTv, serverLoadingPb, serverSearchBtn, serverSearchEt,
          serverStateTv, titleTv);
    }
    // getResourceName turns the numeric id into its "package:id/entry" form, so a layout without
    // back_btn yields a message ending in ":id/back_btn".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the NonNull contract of bind and both inflate
    // overloads: callers get a complete binding or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
