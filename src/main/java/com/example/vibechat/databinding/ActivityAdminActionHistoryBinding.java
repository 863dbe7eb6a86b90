/*
 * Holds typed references to the views of the activity_admin_action_history layout, one final field
 * per required view. Callers either use inflate, which inflates the layout and passes its root to
 * bind, or call bind on a root they already have. bind looks up each of the seventeen child views
 * by id, in the order written, and builds an instance only if all are found. The root must be a
 * ConstraintLayout because bind casts it, and the first missing child ends bind with a
 * NullPointerException that names that id.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityAdminActionHistoryBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it already typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field below is non-null once an instance exists, because bind only constructs one
   * after each lookup has found its view.
   */
  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView emptyTv;

  @NonNull
  public final TextView filterAllTv;

  @NonNull
  public final TextView filterDevicesTv;

  @NonNull
  public final TextView filterLogsTv;

  @NonNull
  public final TextView filterModerationTv;

  @NonNull
  public final TextView filterPasswordTv;

  @NonNull
  public final TextView filterRequestsTv;

  @NonNull
  public final TextView filterUsersTv;

  @NonNull
  public final TextView hintTv;

  @NonNull
  public final LinearLayout historyContainer;

  @NonNull
  public final TextView refreshBtn;

  @NonNull
  public final TextView resetFiltersBtn;

  @NonNull
  public final TextView searchBtn;

  @NonNull
  public final EditText searchEt;

  @NonNull
  public final TextView stateTv;

  @NonNull
  public final TextView titleTv;

  /**
   * Private so that instances come only from bind after every lookup has succeeded; it just stores
   * each argument in the matching field.
   */
  private ActivityAdminActionHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backBtn, @NonNull TextView emptyTv, @NonNull TextView filterAllTv,
      @NonNull TextView filterDevicesTv, @NonNull TextView filterLogsTv,
      @NonNull TextView filterModerationTv, @NonNull TextView filterPasswordTv,
      @NonNull TextView filterRequestsTv, @NonNull TextView filterUsersTv, @NonNull TextView hintTv,
      @NonNull LinearLayout historyContainer, @NonNull TextView refreshBtn,
      @NonNull TextView resetFiltersBtn, @NonNull TextView searchBtn, @NonNull EditText searchEt,
      @NonNull TextView stateTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyTv = emptyTv;
    this.filterAllTv = filterAllTv;
    this.filterDevicesTv = filterDevicesTv;
    this.filterLogsTv = filterLogsTv;
    this.filterModerationTv = filterModerationTv;
    this.filterPasswordTv = filterPasswordTv;
    this.filterRequestsTv = filterRequestsTv;
    this.filterUsersTv = filterUsersTv;
    this.hintTv = hintTv;
    this.historyContainer = historyContainer;
    this.refreshBtn = refreshBtn;
    this.resetFiltersBtn = resetFiltersBtn;
    this.searchBtn = searchBtn;
    this.searchEt = searchEt;
    this.stateTv = stateTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Short form with no parent and no attaching, so the returned root stays detached until the
   * caller adds it somewhere.
   */
  @NonNull
  public static ActivityAdminActionHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminActionHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attaching even when attachToParent is true, so inflate returns the layout's
    // own root rather than the parent; the parent, when given, still supplies layout params for
    // that root.
    View root = inflater.inflate(R.layout.activity_admin_action_history, parent, false);
    // Attaching by hand afterwards keeps root pointing at the layout's top view; a null parent
    // with attachToParent set to true throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminActionHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with break, while
    // id keeps the last id tried, which is exactly the one that was not found.
    missingId: {
      id = R.id.back_btn;
      // The found view is cast to the declared type at this assignment, so a view of the wrong
      // type under this id fails with ClassCastException rather than with the missing-id error.
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.empty_tv;
      TextView emptyTv = ViewBindings.findChildViewById(rootView, id);
      if (emptyTv == null) {
        break missingId;
      }

      id = R.id.filter_all_tv;
      TextView filterAllTv = ViewBindings.findChildViewById(rootView, id);
      if (filterAllTv == null) {
        break missingId;
      }

      id = R.id.filter_devices_tv;
      TextView filterDevicesTv = ViewBindings.findChildViewById(rootView, id);
      if (filterDevicesTv == null) {
        break missingId;
      }

      id = R.id.filter_logs_tv;
      TextView filterLogsTv = ViewBindings.findChildViewById(rootView, id);
      if (filterLogsTv == null) {
        break missingId;
      }

      id = R.id.filter_moderation_tv;
      TextView filterModerationTv = ViewBindings.findChildViewById(rootView, id);
      if (filterModerationTv == null) {
        break missingId;
      }

      id = R.id.filter_password_tv;
      TextView filterPasswordTv = ViewBindings.findChildViewById(rootView, id);
      if (filterPasswordTv == null) {
        break missingId;
      }

      id = R.id.filter_requests_tv;
      TextView filterRequestsTv = ViewBindings.findChildViewById(rootView, id);
      if (filterRequestsTv == null) {
        break missingId;
      }

      id = R.id.filter_users_tv;
      TextView filterUsersTv = ViewBindings.findChildViewById(rootView, id);
      if (filterUsersTv == null) {
        break missingId;
      }

      id = R.id.hint_tv;
      TextView hintTv = ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
        break missingId;
      }

      id = R.id.history_container;
      LinearLayout historyContainer = ViewBindings.findChildViewById(rootView, id);
      if (historyContainer == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      TextView refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.reset_filters_btn;
      TextView resetFiltersBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetFiltersBtn == null) {
        break missingId;
      }

      id = R.id.search_btn;
      TextView searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = R.id.search_et;
      EditText searchEt = ViewBindings.findChildViewById(rootView, id);
      if (searchEt == null) {
        break missingId;
      }

      id = R.id.state_tv;
      TextView stateTv = ViewBindings.findChildViewById(rootView, id);
      if (stateTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the cast means a root that is not a
      // ConstraintLayout throws ClassCastException even though every child exists.
      return new ActivityAdminActionHistoryBinding((ConstraintLayout) rootView, backBtn, emptyTv,
          filterAllTv, filterDevicesTv, filterLogsTv, filterModerationTv, filterPasswordTv,
          filterRequestsTv, filterUsersTv, hintTv, historyContainer, refreshBtn, resetFiltersBtn,
          searchBtn, searchEt, stateTv, titleTv);
    }
    // Runs only after a break; getResourceName turns the numeric id into a readable name of the
    // form package:id/entry, so a missing title_tv is reported by that name instead of a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure always surfaces as this exception, so bind never returns null and callers need no
    // null check on its result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
