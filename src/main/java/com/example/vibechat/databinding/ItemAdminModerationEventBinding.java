/*
 * Gives typed access to the five TextViews of the item_admin_moderation_event layout, whose root
 * is a LinearLayout. inflate builds the tree and hands it to bind, which finds each child by ID
 * and builds the object only when all five exist. On the first missing child bind throws, so code
 * that holds an instance can use every field without a null check.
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

public final class ItemAdminModerationEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView eventDeleteBtn;

  @NonNull
  public final TextView eventMessageTv;

  @NonNull
  public final TextView eventMetaTv;

  @NonNull
  public final TextView eventReasonTv;

  @NonNull
  public final TextView eventTitleTv;

  private ItemAdminModerationEventBinding(@NonNull LinearLayout rootView,
      @NonNull TextView eventDeleteBtn, @NonNull TextView eventMessageTv,
      @NonNull TextView eventMetaTv, @NonNull TextView eventReasonTv,
      @NonNull TextView eventTitleTv) {
    this.rootView = rootView;
    this.eventDeleteBtn = eventDeleteBtn;
    this.eventMessageTv = eventMessageTv;
    this.eventMetaTv = eventMetaTv;
    this.eventReasonTv = eventReasonTv;
    this.eventTitleTv = eventTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminModerationEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, leaving the returned root detached and without LayoutParams
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminModerationEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the item root that bind expects; the later
    // addView does the attach instead. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_admin_moderation_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminModerationEventBinding bind(@NonNull View rootView) {
    // When a view is missing, id still holds the ID that was not found.
    int id;
    // The lookups form a chain in fixed order, and break ends it at the first missing view,
    // skipping the constructor call.
    missingId: {
      id = R.id.event_delete_btn;
      TextView eventDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (eventDeleteBtn == null) {
        break missingId;
      }

      id = R.id.event_message_tv;
      TextView eventMessageTv = ViewBindings.findChildViewById(rootView, id);
      if (eventMessageTv == null) {
        break missingId;
      }

      id = R.id.event_meta_tv;
      TextView eventMetaTv = ViewBindings.findChildViewById(rootView, id);
      if (eventMetaTv == null) {
        break missingId;
      }

      id = R.id.event_reason_tv;
      TextView eventReasonTv = ViewBindings.findChildViewById(rootView, id);
      if (eventReasonTv == null) {
        break missingId;
      }

      id = R.id.event_title_tv;
      TextView eventTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (eventTitleTv == null) {
        break missingId;
      }

      // Binding a root that is not a LinearLayout throws ClassCastException here rather than the
      // missing-view exception.
      return new ItemAdminModerationEventBinding((LinearLayout) rootView, eventDeleteBtn,
          eventMessageTv, eventMetaTv, eventReasonTv, eventTitleTv);
    }
    // Example: if only event_title_tv is absent, four lookups succeed, id ends as
    // R.id.event_title_tv, and its resource name, of the form package:id/event_title_tv, goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
