/*
 * Binds R.layout.activity_web_login_approve to public final fields for its buttons, text views and
 * progress bar. inflate builds the view tree and passes it to bind. bind checks each id in turn
 * and builds the object only once all are present; otherwise it throws a NullPointerException
 * naming the first missing id. The private constructor sets the fields once and they never change,
 * and getRoot exposes the root ConstraintLayout.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityWebLoginApproveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button approveBtn;

  @NonNull
  public final TextView attemptDeviceValueTv;

  @NonNull
  public final TextView attemptIpValueTv;

  @NonNull
  public final TextView attemptStatusValueTv;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final Button clearHistoryBtn;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView qrHintValueTv;

  @NonNull
  public final Button qrScanBtn;

  @NonNull
  public final Button refreshSessionsBtn;

  @NonNull
  public final Button rejectBtn;

  @NonNull
  public final Button revokeAllSessionsBtn;

  @NonNull
  public final TextView sessionsValueTv;

  /**
   * Many parameters are Button or TextView, so the compiler cannot catch an ordering mistake such
   * as swapping approveBtn and rejectBtn; this order and the call in bind must match field for
   * field.
   */
  private ActivityWebLoginApproveBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button approveBtn, @NonNull TextView attemptDeviceValueTv,
      @NonNull TextView attemptIpValueTv, @NonNull TextView attemptStatusValueTv,
      @NonNull ImageButton backBtn, @NonNull Button clearHistoryBtn,
      @NonNull ProgressBar progressBar, @NonNull TextView qrHintValueTv,
      @NonNull Button qrScanBtn, @NonNull Button refreshSessionsBtn, @NonNull Button rejectBtn,
      @NonNull Button revokeAllSessionsBtn, @NonNull TextView sessionsValueTv) {
    this.rootView = rootView;
    this.approveBtn = approveBtn;
    this.attemptDeviceValueTv = attemptDeviceValueTv;
    this.attemptIpValueTv = attemptIpValueTv;
    this.attemptStatusValueTv = attemptStatusValueTv;
    this.backBtn = backBtn;
    this.clearHistoryBtn = clearHistoryBtn;
    this.progressBar = progressBar;
    this.qrHintValueTv = qrHintValueTv;
    this.qrScanBtn = qrScanBtn;
    this.refreshSessionsBtn = refreshSessionsBtn;
    this.rejectBtn = rejectBtn;
    this.revokeAllSessionsBtn = revokeAllSessionsBtn;
    this.sessionsValueTv = sessionsValueTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebLoginApproveBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is created without layout parameters from
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebLoginApproveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is off here even when requested, so inflate returns the layout root rather than
    // the parent; the addView below needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_web_login_approve, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebLoginApproveBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup breaks out of this block; the return at its end means the code after the
    // block is reached only on failure.
    missingId: {
      id = R.id.approve_btn;
      Button approveBtn = ViewBindings.findChildViewById(rootView, id);
      if (approveBtn == null) {
        break missingId;
      }

      id = R.id.attempt_device_value_tv;
      TextView attemptDeviceValueTv = ViewBindings.findChildViewById(rootView, id);
      if (attemptDeviceValueTv == null) {
        break missingId;
      }

      id = R.id.attempt_ip_value_tv;
      TextView attemptIpValueTv = ViewBindings.findChildViewById(rootView, id);
      if (attemptIpValueTv == null) {
        break missingId;
      }

      id = R.id.attempt_status_value_tv;
      TextView attemptStatusValueTv = ViewBindings.findChildViewById(rootView, id);
      if (attemptStatusValueTv == null) {
        break missingId;
      }

      // back_btn shares its name with other layouts, but the search covers only rootView's
      // descendants, so only this layout's view is found.
      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.clear_history_btn;
      Button clearHistoryBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryBtn == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.qr_hint_value_tv;
      TextView qrHintValueTv = ViewBindings.findChildViewById(rootView, id);
      if (qrHintValueTv == null) {
        break missingId;
      }

      id = R.id.qr_scan_btn;
      Button qrScanBtn = ViewBindings.findChildViewById(rootView, id);
      if (qrScanBtn == null) {
        break missingId;
      }

      id = R.id.refresh_sessions_btn;
      Button refreshSessionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshSessionsBtn == null) {
        break missingId;
      }

      id = R.id.reject_btn;
      Button rejectBtn = ViewBindings.findChildViewById(rootView, id);
      if (rejectBtn == null) {
        break missingId;
      }

      id = R.id.revoke_all_sessions_btn;
      Button revokeAllSessionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (revokeAllSessionsBtn == null) {
        break missingId;
      }

      // sessions_value_tv is checked last, so it is reported only when all twelve earlier lookups
      // succeeded.
      id = R.id.sessions_value_tv;
      TextView sessionsValueTv = ViewBindings.findChildViewById(rootView, id);
      if (sessionsValueTv == null) {
        break missingId;
      }

      return new ActivityWebLoginApproveBinding((ConstraintLayout) rootView, approveBtn,
          attemptDeviceValueTv, attemptIpValueTv, attemptStatusValueTv, backBtn, clearHistoryBtn,
          progressBar, qrHintValueTv, qrScanBtn, refreshSessionsBtn, rejectBtn,
          revokeAllSessionsBtn, sessionsValueTv);
    }
    // getResourceName gives the full resource name, so a missing reject_btn yields a message
    // ending in id/reject_btn instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
