/*
 * Holds typed references to the five TextViews of the item_admin_device_attempt layout, whose root
 * is a LinearLayout. Both inflate overloads end in bind, which looks up every child by ID and only
 * then calls the private constructor, so an object exists only when all five views were found. A
 * caller can inflate once, keep the returned object, and read the public fields or getRoot instead
 * of searching the view tree again.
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

public final class ItemAdminDeviceAttemptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView attemptClearBtn;

  @NonNull
  public final TextView attemptMetaTv;

  @NonNull
  public final TextView attemptReasonTv;

  @NonNull
  public final TextView attemptTitleTv;

  @NonNull
  public final TextView attemptTokenTv;

  private ItemAdminDeviceAttemptBinding(@NonNull LinearLayout rootView,
      @NonNull TextView attemptClearBtn, @NonNull TextView attemptMetaTv,
      @NonNull TextView attemptReasonTv, @NonNull TextView attemptTitleTv,
      @NonNull TextView attemptTokenTv) {
    this.rootView = rootView;
    this.attemptClearBtn = attemptClearBtn;
    this.attemptMetaTv = attemptMetaTv;
    this.attemptReasonTv = attemptReasonTv;
    this.attemptTitleTv = attemptTitleTv;
    this.attemptTokenTv = attemptTokenTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminDeviceAttemptBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout root's XML layout attributes are not turned into
    // LayoutParams, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminDeviceAttemptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout root itself rather than
    // parent, while a non-null parent still supplies LayoutParams; passing attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_admin_device_attempt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminDeviceAttemptBinding bind(@NonNull View rootView) {
    // When a view is missing, id still holds the ID that was not found.
    int id;
    // Lookups run in this fixed order and stop at the first missing view; break leaves the block,
    // skipping the return and reaching the throw below.
    missingId: {
      id = R.id.attempt_clear_btn;
      TextView attemptClearBtn = ViewBindings.findChildViewById(rootView, id);
      if (attemptClearBtn == null) {
        break missingId;
      }

      id = R.id.attempt_meta_tv;
      TextView attemptMetaTv = ViewBindings.findChildViewById(rootView, id);
      if (attemptMetaTv == null) {
        break missingId;
      }

      id = R.id.attempt_reason_tv;
      TextView attemptReasonTv = ViewBindings.findChildViewById(rootView, id);
      if (attemptReasonTv == null) {
        break missingId;
      }

      id = R.id.attempt_title_tv;
      TextView attemptTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (attemptTitleTv == null) {
        break missingId;
      }

      id = R.id.attempt_token_tv;
      TextView attemptTokenTv = ViewBindings.findChildViewById(rootView, id);
      if (attemptTokenTv == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all five lookups have already succeeded.
      return new ItemAdminDeviceAttemptBinding((LinearLayout) rootView, attemptClearBtn,
          attemptMetaTv, attemptReasonTv, attemptTitleTv, attemptTokenTv);
    }
    // Example: if attempt_meta_tv is absent, id still equals R.id.attempt_meta_tv, and
    // getResourceName turns it into a package:id/attempt_meta_tv style name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
