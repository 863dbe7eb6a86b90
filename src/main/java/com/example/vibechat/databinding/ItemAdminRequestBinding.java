/*
 * Binds the item_admin_request layout, a LinearLayout root containing eleven required views: two
 * LinearLayouts and nine TextViews. Both inflate overloads build the tree and pass it to bind,
 * which searches for each view by ID in the order of the fields and builds the object only when
 * every search succeeds. Otherwise bind throws a NullPointerException naming the first ID not
 * found, so any instance a caller holds has every field set.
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

public final class ItemAdminRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout requestActionsRow;

  @NonNull
  public final TextView requestApproveBtn;

  @NonNull
  public final TextView requestCodeTv;

  @NonNull
  public final TextView requestCreatedTv;

  @NonNull
  public final TextView requestDeleteAccountBtn;

  @NonNull
  public final TextView requestEmailTv;

  @NonNull
  public final TextView requestOpenChatBtn;

  @NonNull
  public final TextView requestReasonTv;

  @NonNull
  public final TextView requestRejectBtn;

  @NonNull
  public final TextView requestStatusTv;

  @NonNull
  public final LinearLayout requestToolsRow;

  /**
   * Only bind calls this, after every lookup has returned a view; many parameters share the
   * TextView type, so keeping the argument order in step with bind is what puts each view in the
   * right field.
   */
  private ItemAdminRequestBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout requestActionsRow, @NonNull TextView requestApproveBtn,
      @NonNull TextView requestCodeTv, @NonNull TextView requestCreatedTv,
      @NonNull TextView requestDeleteAccountBtn, @NonNull TextView requestEmailTv,
      @NonNull TextView requestOpenChatBtn, @NonNull TextView requestReasonTv,
      @NonNull TextView requestRejectBtn, @NonNull TextView requestStatusTv,
      @NonNull LinearLayout requestToolsRow) {
    this.rootView = rootView;
    this.requestActionsRow = requestActionsRow;
    this.requestApproveBtn = requestApproveBtn;
    this.requestCodeTv = requestCodeTv;
    this.requestCreatedTv = requestCreatedTv;
    this.requestDeleteAccountBtn = requestDeleteAccountBtn;
    this.requestEmailTv = requestEmailTv;
    this.requestOpenChatBtn = requestOpenChatBtn;
    this.requestReasonTv = requestReasonTv;
    this.requestRejectBtn = requestRejectBtn;
    this.requestStatusTv = requestStatusTv;
    this.requestToolsRow = requestToolsRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach; the returned root stays detached and gets no
    // LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes inflate return the item root for bind; the explicit
    // addView then attaches it, and attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.item_admin_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminRequestBinding bind(@NonNull View rootView) {
    // When a view is missing, id still holds the ID that was not found.
    int id;
    // The eleven lookups run in this fixed order, and the first null breaks out of the block, so
    // the views after it are not searched.
    missingId: {
      id = R.id.request_actions_row;
      // The result is cast to the local's declared type, LinearLayout here; a view of another
      // class under request_actions_row throws ClassCastException rather than reaching the null
      // check.
      LinearLayout requestActionsRow = ViewBindings.findChildViewById(rootView, id);
      if (requestActionsRow == null) {
        break missingId;
      }

      id = R.id.request_approve_btn;
      TextView requestApproveBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestApproveBtn == null) {
        break missingId;
      }

      id = R.id.request_code_tv;
      TextView requestCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (requestCodeTv == null) {
        break missingId;
      }

      id = R.id.request_created_tv;
      TextView requestCreatedTv = ViewBindings.findChildViewById(rootView, id);
      if (requestCreatedTv == null) {
        break missingId;
      }

      id = R.id.request_delete_account_btn;
      TextView requestDeleteAccountBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestDeleteAccountBtn == null) {
        break missingId;
      }

      id = R.id.request_email_tv;
      TextView requestEmailTv = ViewBindings.findChildViewById(rootView, id);
      if (requestEmailTv == null) {
        break missingId;
      }

      id = R.id.request_open_chat_btn;
      TextView requestOpenChatBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestOpenChatBtn == null) {
        break missingId;
      }

      id = R.id.request_reason_tv;
      TextView requestReasonTv = ViewBindings.findChildViewById(rootView, id);
      if (requestReasonTv == null) {
        break missingId;
      }

      id = R.id.request_reject_btn;
      TextView requestRejectBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestRejectBtn == null) {
        break missingId;
      }

      id = R.id.request_status_tv;
      TextView requestStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (requestStatusTv == null) {
        break missingId;
      }

      // This last lookup means every earlier view has been found; if request_tools_row alone is
      // absent, those ten views are still discarded and bind throws.
      id = R.id.request_tools_row;
      LinearLayout requestToolsRow = ViewBindings.findChildViewById(rootView, id);
      if (requestToolsRow == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout, independent of the two LinearLayout
      // rows found beneath it.
      return new ItemAdminRequestBinding((LinearLayout) rootView, requestActionsRow,
          requestApproveBtn, requestCodeTv, requestCreatedTv, requestDeleteAccountBtn,
          requestEmailTv, requestOpenChatBtn, requestReasonTv, requestRejectBtn, requestStatusTv,
          requestToolsRow);
    }
    // Example: if request_code_tv is absent, the two lookups before it succeed, id holds
    // R.id.request_code_tv, and the message ends in a package:id/request_code_tv style name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
