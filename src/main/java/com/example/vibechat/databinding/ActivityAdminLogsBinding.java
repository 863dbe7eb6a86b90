/*
 * Binds the inflated admin-logs layout to twenty-three typed view references. inflate builds the
 * view tree and delegates to bind; bind resolves each required id under the given root in a fixed
 * order, throws on the first miss, and otherwise passes all views to the private constructor. The
 * binding keeps nothing but these final references and adds no lifecycle of its own: the caller
 * owns the root view and decides where it is attached. Ids such as back_btn, refresh_btn,
 * server_state_tv and title_tv are also looked up by the devices binding, which does not clash
 * because each lookup is confined to its own root.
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
 * Instances exist only through inflate or bind; the private constructor prevents building one from
 * views that were not checked.
 */
public final class ActivityAdminLogsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView copyCrashBtn;

  @NonNull
  public final TextView crashPreviewTv;

  @NonNull
  public final TextView crashStateTv;

  @NonNull
  public final TextView deviceValueTv;

  @NonNull
  public final TextView filterAllTv;

  @NonNull
  public final TextView filterArchivedTv;

  @NonNull
  public final TextView filterNewTv;

  @NonNull
  public final TextView filterViewedTv;

  @NonNull
  public final TextView logPreviewTv;

  @NonNull
  public final TextView openSettingsBtn;

  @NonNull
  public final TextView refreshBtn;

  @NonNull
  public final TextView resetFiltersBtn;

  @NonNull
  public final TextView searchBtn;

  @NonNull
  public final EditText searchEt;

  @NonNull
  public final TextView serverHintTv;

  @NonNull
  public final ProgressBar serverLoadingPb;

  @NonNull
  public final LinearLayout serverReportsContainer;

  @NonNull
  public final TextView serverReportsEmptyTv;

  @NonNull
  public final TextView serverStateTv;

  @NonNull
  public final TextView shareLogsBtn;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView versionValueTv;

  /**
   * Receives views that bind has already null-checked; argument order must match the call in bind,
   * since most parameters are TextViews and a swap would still compile.
   */
  private ActivityAdminLogsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backBtn,
      @NonNull TextView copyCrashBtn, @NonNull TextView crashPreviewTv,
      @NonNull TextView crashStateTv, @NonNull TextView deviceValueTv,
      @NonNull TextView filterAllTv, @NonNull TextView filterArchivedTv,
      @NonNull TextView filterNewTv, @NonNull TextView filterViewedTv,
      @NonNull TextView logPreviewTv, @NonNull TextView openSettingsBtn,
      @NonNull TextView refreshBtn, @NonNull TextView resetFiltersBtn, @NonNull TextView searchBtn,
      @NonNull EditText searchEt, @NonNull TextView serverHintTv,
      @NonNull ProgressBar serverLoadingPb, @NonNull LinearLayout serverReportsContainer,
      @NonNull TextView serverReportsEmptyTv, @NonNull TextView serverStateTv,
      @NonNull TextView shareLogsBtn, @NonNull TextView titleTv, @NonNull TextView versionValueTv) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.copyCrashBtn = copyCrashBtn;
    this.crashPreviewTv = crashPreviewTv;
    this.crashStateTv = crashStateTv;
    this.deviceValueTv = deviceValueTv;
    this.filterAllTv = filterAllTv;
    this.filterArchivedTv = filterArchivedTv;
    this.filterNewTv = filterNewTv;
    this.filterViewedTv = filterViewedTv;
    this.logPreviewTv = logPreviewTv;
    this.openSettingsBtn = openSettingsBtn;
    this.refreshBtn = refreshBtn;
    this.resetFiltersBtn = resetFiltersBtn;
    this.searchBtn = searchBtn;
    this.searchEt = searchEt;
    this.serverHintTv = serverHintTv;
    this.serverLoadingPb = serverLoadingPb;
    this.serverReportsContainer = serverReportsContainer;
    this.serverReportsEmptyTv = serverReportsEmptyTv;
    this.serverStateTv = serverStateTv;
    this.shareLogsBtn = shareLogsBtn;
    this.titleTv = titleTv;
    this.versionValueTv = versionValueTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind cast, which callers can attach or set as
    // content.
    return rootView;
  }

  @NonNull
  public static ActivityAdminLogsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, so the returned root is unattached and
    // has no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when the caller asks to attach, because LayoutInflater would
    // otherwise return the parent instead of the new root, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_admin_logs, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it
      // without a check.
      parent.addView(root);
    }
    // Whether or not it was attached, bind runs on the freshly inflated root.
    return bind(root);
  }

  /**
   * Use directly when the view tree already exists; the returned binding never holds a null view.
   */
  @NonNull
  public static ActivityAdminLogsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Breaking out of this labeled block skips the constructor call and lands on the error path,
    // with id left at the lookup that failed.
    missingId: {
      // back_btn is checked first here; if a layout omitted both back_btn and version_value_tv,
      // the error would name back_btn, because the break happens before version_value_tv is ever
      // searched.
      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.copy_crash_btn;
      TextView copyCrashBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyCrashBtn == null) {
        break missingId;
      }

      id = R.id.crash_preview_tv;
      TextView crashPreviewTv = ViewBindings.findChildViewById(rootView, id);
      if (crashPreviewTv == null) {
        break missingId;
      }

      id = R.id.crash_state_tv;
      TextView crashStateTv = ViewBindings.findChildViewById(rootView, id);
      if (crashStateTv == null) {
        break missingId;
      }

      id = R.id.device_value_tv;
      TextView deviceValueTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceValueTv == null) {
        break missingId;
      }

      id = R.id.filter_all_tv;
      TextView filterAllTv = ViewBindings.findChildViewById(rootView, id);
      if (filterAllTv == null) {
        break missingId;
      }

      id = R.id.filter_archived_tv;
      TextView filterArchivedTv = ViewBindings.findChildViewById(rootView, id);
      if (filterArchivedTv == null) {
        break missingId;
      }

      id = R.id.filter_new_tv;
      TextView filterNewTv = ViewBindings.findChildViewById(rootView, id);
      if (filterNewTv == null) {
        break missingId;
      }

      id = R.id.filter_viewed_tv;
      TextView filterViewedTv = ViewBindings.findChildViewById(rootView, id);
      if (filterViewedTv == null) {
        break missingId;
      }

      id = R.id.log_preview_tv;
      TextView logPreviewTv = ViewBindings.findChildViewById(rootView, id);
      if (logPreviewTv == null) {
        break missingId;
      }

      id = R.id.open_settings_btn;
      TextView openSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (openSettingsBtn == null) {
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

      id = R.id.server_reports_container;
      LinearLayout serverReportsContainer = ViewBindings.findChildViewById(rootView, id);
      if (serverReportsContainer == null) {
        break missingId;
      }

      id = R.id.server_reports_empty_tv;
      TextView serverReportsEmptyTv = ViewBindings.findChildViewById(rootView, id);
      if (serverReportsEmptyTv == null) {
        break missingId;
      }

      id = R.id.server_state_tv;
      TextView serverStateTv = ViewBindings.findChildViewById(rootView, id);
      if (serverStateTv == null) {
        break missingId;
      }

      id = R.id.share_logs_btn;
      TextView shareLogsBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareLogsBtn == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.version_value_tv;
      TextView versionValueTv = ViewBindings.findChildViewById(rootView, id);
      if (versionValueTv == null) {
        break missingId;
      }

      // Reached only after all twenty-three lookups returned views; a root that is not a
      // ConstraintLayout fails this cast with ClassCastException rather than the missing-view
      // error.
      return new ActivityAdminLogsBinding((ConstraintLayout) rootView, backBtn, copyCrashBtn,
          crashPreviewTv, crashStateTv, deviceValueTv, filterAllTv, filterArchivedTv, filterNewTv,
          filterViewedTv, logPreviewTv, openSettingsBtn, refreshBtn, resetFiltersBtn, searchBtn,
          searchEt, serverHintTv, serverLoadingPb, serverReportsContainer, serverReportsEmptyTv,
          serverStateTv, shareLogsBtn, titleTv, versionValueTv);
    }
    // Converts the stored int id to its full resource name so the message is readable; for a
    // missing search_et it ends in ":id/search_et".
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a layout that does not match this binding; callers receive either a complete binding
    // or this exception, never a partial one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
