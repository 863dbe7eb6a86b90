/*
 * Wraps the views of the activity_admin_requests layout so they can be read as final fields after
 * a single construction. inflate creates the tree from that layout resource and then calls bind on
 * the new root. bind checks the required child ids in a fixed order and builds the object only
 * when all of them resolve. Otherwise it throws a NullPointerException that names the first id it
 * could not find.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ActivityAdminRequestsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView emptyTv;

  @NonNull
  public final ProgressBar loadingPb;

  @NonNull
  public final TextView refreshBtn;

  @NonNull
  public final LinearLayout requestsContainer;

  @NonNull
  public final TextView titleTv;

  /**
   * Private, so bind is the only way to obtain an instance, and every field it receives has
   * already been checked for null.
   */
  private ActivityAdminRequestsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backBtn, @NonNull TextView emptyTv, @NonNull ProgressBar loadingPb,
      @NonNull TextView refreshBtn, @NonNull LinearLayout requestsContainer,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyTv = emptyTv;
    this.loadingPb = loadingPb;
    this.refreshBtn = refreshBtn;
    this.requestsContainer = requestsContainer;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminRequestsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: it passes no parent and no attach, which suits callers that hand
    // getRoot() to setContentView themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminRequestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root instead of parent; with true, the
    // inflater would return parent and bind would search the wrong view.
    View root = inflater.inflate(R.layout.activity_admin_requests, parent, false);
    if (attachToParent) {
      // Adding the view after inflation, rather than through the inflater, keeps the returned root
      // unchanged.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminRequestsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.back_btn;
      // findChildViewById is generic, so a view with this id that is not an ImageButton fails with
      // ClassCastException at this assignment rather than yielding null.
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.empty_tv;
      TextView emptyTv = ViewBindings.findChildViewById(rootView, id);
      if (emptyTv == null) {
        break missingId;
      }

      id = R.id.loading_pb;
      ProgressBar loadingPb = ViewBindings.findChildViewById(rootView, id);
      if (loadingPb == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      // A Button under refresh_btn also passes this lookup, because Button extends TextView.
      TextView refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.requests_container;
      LinearLayout requestsContainer = ViewBindings.findChildViewById(rootView, id);
      if (requestsContainer == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, but only once all
      // views have been found.
      return new ActivityAdminRequestsBinding((ConstraintLayout) rootView, backBtn, emptyTv,
          loadingPb, refreshBtn, requestsContainer, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though the cause is a layout lacking an id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
