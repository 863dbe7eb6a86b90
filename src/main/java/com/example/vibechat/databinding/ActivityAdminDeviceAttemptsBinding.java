/*
 * Holds typed references to the views of the activity_admin_device_attempts layout: a container
 * for entries, a progress bar, a search field with its button, and several text views. inflate
 * inflates the layout and hands its root to bind, which looks up each of the ten required children
 * by id, in the order written, and constructs the binding only if all are present. The first
 * missing id stops bind with a NullPointerException naming it, and the root must be a
 * ConstraintLayout because bind casts it.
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

public final class ActivityAdminDeviceAttemptsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout attemptsContainer;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView emptyTv;

  @NonNull
  public final TextView hintTv;

  /**
   * Required like every other field: a layout without loading_pb makes bind fail instead of
   * leaving this null.
   */
  @NonNull
  public final ProgressBar loadingPb;

  @NonNull
  public final TextView refreshBtn;

  @NonNull
  public final TextView searchBtn;

  @NonNull
  public final EditText searchEt;

  @NonNull
  public final TextView stateTv;

  @NonNull
  public final TextView titleTv;

  /**
   * Private, so the only way to obtain an instance is through bind, which checks every view first;
   * the constructor just stores its arguments.
   */
  private ActivityAdminDeviceAttemptsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout attemptsContainer, @NonNull ImageButton backBtn,
      @NonNull TextView emptyTv, @NonNull TextView hintTv, @NonNull ProgressBar loadingPb,
      @NonNull TextView refreshBtn, @NonNull TextView searchBtn, @NonNull EditText searchEt,
      @NonNull TextView stateTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.attemptsContainer = attemptsContainer;
    this.backBtn = backBtn;
    this.emptyTv = emptyTv;
    this.hintTv = hintTv;
    this.loadingPb = loadingPb;
    this.refreshBtn = refreshBtn;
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

  @NonNull
  public static ActivityAdminDeviceAttemptsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller must place the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminDeviceAttemptsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here so the call returns the inflated layout root; a non-null
    // parent is used only to build that root's layout params.
    View root = inflater.inflate(R.layout.activity_admin_device_attempts, parent, false);
    // Adding by hand keeps the return value the layout's root; a null parent with attachToParent
    // true throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminDeviceAttemptsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this block, and id then still holds the id that could not be
    // found.
    missingId: {
      id = R.id.attempts_container;
      // The result is cast to the declared type at this assignment, so a view of another type with
      // this id throws ClassCastException rather than reporting a missing id.
      LinearLayout attemptsContainer = ViewBindings.findChildViewById(rootView, id);
      if (attemptsContainer == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.empty_tv;
      TextView emptyTv = ViewBindings.findChildViewById(rootView, id);
      if (emptyTv == null) {
        break missingId;
      }

      id = R.id.hint_tv;
      TextView hintTv = ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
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

      // Reached only when all ten views were found; the cast requires a ConstraintLayout root and
      // throws ClassCastException otherwise.
      return new ActivityAdminDeviceAttemptsBinding((ConstraintLayout) rootView, attemptsContainer,
          backBtn, emptyTv, hintTv, loadingPb, refreshBtn, searchBtn, searchEt, stateTv, titleTv);
    }
    // Converts the numeric id of the missing view into its package:id/entry resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind signals failure only by throwing, so a returned binding never has a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
