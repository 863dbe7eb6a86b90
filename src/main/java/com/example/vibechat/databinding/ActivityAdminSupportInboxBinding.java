/*
 * Wraps the views of the activity_admin_support_inbox layout so callers read them as final fields.
 * Besides the root, it holds fifteen public views, among them four filter entries, each with a
 * button and a badge TextView. inflate creates the tree from that layout and passes the root to
 * bind. bind resolves each required id in alphabetical order and builds the object only when all
 * are found. The first missing id is reported in a NullPointerException.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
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

public final class ActivityAdminSupportInboxBinding implements ViewBinding {
  /**
   * Returned by getRoot. Its type is ConstraintLayout, and bind casts the inflated root to that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView emptyTv;

  /**
   * Each filter has a badge and a button field, and bind requires both ids for all four filters,
   * so a layout missing any one of the eight views cannot be bound.
   */
  @NonNull
  public final TextView filterBansBadge;

  @NonNull
  public final TextView filterBansBtn;

  @NonNull
  public final TextView filterCodesBadge;

  @NonNull
  public final TextView filterCodesBtn;

  @NonNull
  public final TextView filterProblemsBadge;

  @NonNull
  public final TextView filterProblemsBtn;

  /**
   * The only HorizontalScrollView here; bind rejects a view of another type under filter_scroll.
   */
  @NonNull
  public final HorizontalScrollView filterScroll;

  @NonNull
  public final TextView filterSupportBadge;

  @NonNull
  public final TextView filterSupportBtn;

  @NonNull
  public final LinearLayout inboxContainer;

  @NonNull
  public final ProgressBar loadingPb;

  @NonNull
  public final TextView refreshBtn;

  @NonNull
  public final TextView titleTv;

  /**
   * Private constructor: instances come only from bind, after every argument has been checked for
   * null.
   */
  private ActivityAdminSupportInboxBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backBtn, @NonNull TextView emptyTv, @NonNull TextView filterBansBadge,
      @NonNull TextView filterBansBtn, @NonNull TextView filterCodesBadge,
      @NonNull TextView filterCodesBtn, @NonNull TextView filterProblemsBadge,
      @NonNull TextView filterProblemsBtn, @NonNull HorizontalScrollView filterScroll,
      @NonNull TextView filterSupportBadge, @NonNull TextView filterSupportBtn,
      @NonNull LinearLayout inboxContainer, @NonNull ProgressBar loadingPb,
      @NonNull TextView refreshBtn, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyTv = emptyTv;
    this.filterBansBadge = filterBansBadge;
    this.filterBansBtn = filterBansBtn;
    this.filterCodesBadge = filterCodesBadge;
    this.filterCodesBtn = filterCodesBtn;
    this.filterProblemsBadge = filterProblemsBadge;
    this.filterProblemsBtn = filterProblemsBtn;
    this.filterScroll = filterScroll;
    this.filterSupportBadge = filterSupportBadge;
    this.filterSupportBtn = filterSupportBtn;
    this.inboxContainer = inboxContainer;
    this.loadingPb = loadingPb;
    this.refreshBtn = refreshBtn;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminSupportInboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout parameters from a container until
    // the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminSupportInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed regardless of attachToParent so that inflate returns the layout root, which
    // bind needs, rather than parent.
    View root = inflater.inflate(R.layout.activity_admin_support_inbox, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminSupportInboxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.back_btn;
      // The search looks at views below rootView, and findViewById descends through nested groups,
      // so a required view can sit at any depth under the root.
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.empty_tv;
      TextView emptyTv = ViewBindings.findChildViewById(rootView, id);
      if (emptyTv == null) {
        break missingId;
      }

      id = R.id.filter_bans_badge;
      // If filter_bans_badge and filter_support_btn are both absent, this check fails first and
      // the message names filter_bans_badge.
      TextView filterBansBadge = ViewBindings.findChildViewById(rootView, id);
      if (filterBansBadge == null) {
        break missingId;
      }

      id = R.id.filter_bans_btn;
      TextView filterBansBtn = ViewBindings.findChildViewById(rootView, id);
      if (filterBansBtn == null) {
        break missingId;
      }

      id = R.id.filter_codes_badge;
      TextView filterCodesBadge = ViewBindings.findChildViewById(rootView, id);
      if (filterCodesBadge == null) {
        break missingId;
      }

      id = R.id.filter_codes_btn;
      TextView filterCodesBtn = ViewBindings.findChildViewById(rootView, id);
      if (filterCodesBtn == null) {
        break missingId;
      }

      id = R.id.filter_problems_badge;
      TextView filterProblemsBadge = ViewBindings.findChildViewById(rootView, id);
      if (filterProblemsBadge == null) {
        break missingId;
      }

      id = R.id.filter_problems_btn;
      TextView filterProblemsBtn = ViewBindings.findChildViewById(rootView, id);
      if (filterProblemsBtn == null) {
        break missingId;
      }

      id = R.id.filter_scroll;
      // A view of another type under filter_scroll fails with ClassCastException at this
      // assignment, not with the missing-view exception.
      HorizontalScrollView filterScroll = ViewBindings.findChildViewById(rootView, id);
      if (filterScroll == null) {
        break missingId;
      }

      id = R.id.filter_support_badge;
      TextView filterSupportBadge = ViewBindings.findChildViewById(rootView, id);
      if (filterSupportBadge == null) {
        break missingId;
      }

      id = R.id.filter_support_btn;
      TextView filterSupportBtn = ViewBindings.findChildViewById(rootView, id);
      if (filterSupportBtn == null) {
        break missingId;
      }

      id = R.id.inbox_container;
      // inboxContainer must be a LinearLayout or a subclass of it.
      LinearLayout inboxContainer = ViewBindings.findChildViewById(rootView, id);
      if (inboxContainer == null) {
        break missingId;
      }

      id = R.id.loading_pb;
      ProgressBar loadingPb = ViewBindings.findChildViewById(rootView, id);
      if (loadingPb == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      TextView refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after all fifteen lookups pass, so missing-view
      // errors are always checked before the root type.
      return new ActivityAdminSupportInboxBinding((ConstraintLayout) rootView, backBtn, emptyTv,
          filterBansBadge, filterBansBtn, filterCodesBadge, filterCodesBtn, filterProblemsBadge,
          filterProblemsBtn, filterScroll, filterSupportBadge, filterSupportBtn, inboxContainer,
          loadingPb, refreshBtn, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Builds the message from the full resource name, for example one ending in :id/filter_scroll
    // when that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
