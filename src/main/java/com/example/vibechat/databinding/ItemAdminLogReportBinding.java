/*
 * Exposes the six TextViews of the item_admin_log_report layout, under its LinearLayout root, as
 * typed fields. Inflation goes through one of the inflate methods, which pass the new tree to
 * bind; bind can also be called directly on an existing view. bind checks the six IDs one after
 * another and either returns a fully populated object or throws a NullPointerException naming the
 * first absent ID, so a caller never sees a partly filled instance.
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

public final class ItemAdminLogReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView reportArchiveBtn;

  @NonNull
  public final TextView reportEmailTv;

  @NonNull
  public final TextView reportMetaTv;

  @NonNull
  public final TextView reportOpenBtn;

  @NonNull
  public final TextView reportPreviewTv;

  @NonNull
  public final TextView reportStatusTv;

  private ItemAdminLogReportBinding(@NonNull LinearLayout rootView,
      @NonNull TextView reportArchiveBtn, @NonNull TextView reportEmailTv,
      @NonNull TextView reportMetaTv, @NonNull TextView reportOpenBtn,
      @NonNull TextView reportPreviewTv, @NonNull TextView reportStatusTv) {
    this.rootView = rootView;
    this.reportArchiveBtn = reportArchiveBtn;
    this.reportEmailTv = reportEmailTv;
    this.reportMetaTv = reportMetaTv;
    this.reportOpenBtn = reportOpenBtn;
    this.reportPreviewTv = reportPreviewTv;
    this.reportStatusTv = reportStatusTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminLogReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the caller gets a detached root
    // whose XML layout attributes were not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminLogReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root needed by bind; parent, if
    // present, supplies LayoutParams, and the explicit addView performs the attach. A null parent
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.item_admin_log_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminLogReportBinding bind(@NonNull View rootView) {
    // When a view is missing, id still holds the ID that was not found.
    int id;
    // IDs are checked in this fixed order; the first one that finds nothing breaks out, so later
    // IDs are not looked up at all.
    missingId: {
      id = R.id.report_archive_btn;
      TextView reportArchiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (reportArchiveBtn == null) {
        break missingId;
      }

      id = R.id.report_email_tv;
      TextView reportEmailTv = ViewBindings.findChildViewById(rootView, id);
      if (reportEmailTv == null) {
        break missingId;
      }

      id = R.id.report_meta_tv;
      TextView reportMetaTv = ViewBindings.findChildViewById(rootView, id);
      if (reportMetaTv == null) {
        break missingId;
      }

      id = R.id.report_open_btn;
      TextView reportOpenBtn = ViewBindings.findChildViewById(rootView, id);
      if (reportOpenBtn == null) {
        break missingId;
      }

      id = R.id.report_preview_tv;
      TextView reportPreviewTv = ViewBindings.findChildViewById(rootView, id);
      if (reportPreviewTv == null) {
        break missingId;
      }

      id = R.id.report_status_tv;
      TextView reportStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (reportStatusTv == null) {
        break missingId;
      }

      // Requires the bound root to be a LinearLayout; another root type throws ClassCastException
      // here.
      return new ItemAdminLogReportBinding((LinearLayout) rootView, reportArchiveBtn, reportEmailTv,
          reportMetaTv, reportOpenBtn, reportPreviewTv, reportStatusTv);
    }
    // Example: with report_open_btn absent, the first three lookups succeed, id stays at
    // R.id.report_open_btn, and the message ends in its resource name of the form
    // package:id/report_open_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
