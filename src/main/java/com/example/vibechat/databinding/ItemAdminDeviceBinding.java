/*
 * Binds the item_admin_device layout, a LinearLayout root with seven TextViews, to public final
 * fields. inflate creates the view tree and passes it to bind. bind finds each child by ID in a
 * fixed order and builds the object only if none is missing; otherwise it throws, naming the first
 * ID it could not find. Callers then read the fields or getRoot and need no further lookups of
 * their own.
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

public final class ItemAdminDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceBanReasonTv;

  @NonNull
  public final TextView deviceClearBtn;

  @NonNull
  public final TextView deviceEmailTv;

  @NonNull
  public final TextView deviceLinkedEmailsTv;

  @NonNull
  public final TextView deviceMetaTv;

  @NonNull
  public final TextView deviceStatusTv;

  @NonNull
  public final TextView deviceToggleBtn;

  /**
   * Reached only from bind, after all seven lookups have returned non-null, so no field of a
   * constructed object is ever null.
   */
  private ItemAdminDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceBanReasonTv, @NonNull TextView deviceClearBtn,
      @NonNull TextView deviceEmailTv, @NonNull TextView deviceLinkedEmailsTv,
      @NonNull TextView deviceMetaTv, @NonNull TextView deviceStatusTv,
      @NonNull TextView deviceToggleBtn) {
    this.rootView = rootView;
    this.deviceBanReasonTv = deviceBanReasonTv;
    this.deviceClearBtn = deviceClearBtn;
    this.deviceEmailTv = deviceEmailTv;
    this.deviceLinkedEmailsTv = deviceLinkedEmailsTv;
    this.deviceMetaTv = deviceMetaTv;
    this.deviceStatusTv = deviceStatusTv;
    this.deviceToggleBtn = deviceToggleBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and attachToParent false: the root
    // gets no LayoutParams from a parent and stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the item's own root, which bind
    // needs; the optional addView below then attaches it. attachToParent true requires a non-null
    // parent, since addView is called on it.
    View root = inflater.inflate(R.layout.item_admin_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminDeviceBinding bind(@NonNull View rootView) {
    // When a view is missing, id still holds the ID that was not found.
    int id;
    // Each step first stores the ID in id, then looks it up, so when a lookup fails, id names
    // exactly the view that broke the chain.
    missingId: {
      id = R.id.device_ban_reason_tv;
      TextView deviceBanReasonTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceBanReasonTv == null) {
        break missingId;
      }

      id = R.id.device_clear_btn;
      TextView deviceClearBtn = ViewBindings.findChildViewById(rootView, id);
      if (deviceClearBtn == null) {
        break missingId;
      }

      id = R.id.device_email_tv;
      TextView deviceEmailTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceEmailTv == null) {
        break missingId;
      }

      id = R.id.device_linked_emails_tv;
      TextView deviceLinkedEmailsTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceLinkedEmailsTv == null) {
        break missingId;
      }

      id = R.id.device_meta_tv;
      TextView deviceMetaTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceMetaTv == null) {
        break missingId;
      }

      id = R.id.device_status_tv;
      TextView deviceStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusTv == null) {
        break missingId;
      }

      // Example: if the first six lookups succeed and device_toggle_btn is absent, the break still
      // discards the six found views and nothing half-built is returned.
      id = R.id.device_toggle_btn;
      TextView deviceToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (deviceToggleBtn == null) {
        break missingId;
      }

      // The cast assumes the bound root is a LinearLayout; a different root type throws
      // ClassCastException instead of the missing-view exception.
      return new ItemAdminDeviceBinding((LinearLayout) rootView, deviceBanReasonTv, deviceClearBtn,
          deviceEmailTv, deviceLinkedEmailsTv, deviceMetaTv, deviceStatusTv, deviceToggleBtn);
    }
    // The label missingId and this local String missingId do not clash, because Java keeps labels
    // and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
