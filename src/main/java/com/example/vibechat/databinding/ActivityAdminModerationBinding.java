/*
 * Holds typed references to the twenty views of the activity_admin_moderation layout, whose root
 * is a ConstraintLayout, so callers reach them as fields. A caller gets an instance in one of two
 * ways: inflate builds the hierarchy and passes it to bind, or bind is called directly on a
 * hierarchy that is already inflated. bind resolves every id before the private constructor stores
 * the views. Lookups run in a fixed order and stop at the first absent id, which becomes a
 * NullPointerException naming that resource, so an instance exists only when all twenty views were
 * found.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

/**
 * Each instance is bound to the one root given to bind, and its final fields point into that
 * hierarchy. Inflating the layout again means building a new binding rather than reusing this one.
 */
public final class ActivityAdminModerationBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. Its type matches the cast that bind applies to the
   * root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionsHintTv;

  @NonNull
  public final TextView actionsStateTv;

  @NonNull
  public final TextView actionsSummaryTv;

  @NonNull
  public final TextView addBanWordBtn;

  @NonNull
  public final TextView addWarnWordBtn;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final LinearLayout eventsContainer;

  @NonNull
  public final TextView eventsHintTv;

  @NonNull
  public final TextView eventsSearchBtn;

  /**
   * This is the only EditText among the bound views; the buttons and labels are all TextView or
   * ImageButton, so typed text can only be read from this field.
   */
  @NonNull
  public final EditText eventsSearchEt;

  @NonNull
  public final TextView eventsStateTv;

  @NonNull
  public final TextView headerBanTv;

  @NonNull
  public final TextView headerEventsTv;

  @NonNull
  public final TextView headerWarnTv;

  @NonNull
  public final TextView headerWordsTv;

  @NonNull
  public final TextView refreshBtn;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final LinearLayout wordsContainer;

  @NonNull
  public final TextView wordsHintTv;

  @NonNull
  public final TextView wordsStateTv;

  /**
   * Private, so every instance passes through the checks in bind. It only stores the references
   * and does no lookups of its own.
   */
  private ActivityAdminModerationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionsHintTv, @NonNull TextView actionsStateTv,
      @NonNull TextView actionsSummaryTv, @NonNull TextView addBanWordBtn,
      @NonNull TextView addWarnWordBtn, @NonNull ImageButton backBtn,
      @NonNull LinearLayout eventsContainer, @NonNull TextView eventsHintTv,
      @NonNull TextView eventsSearchBtn, @NonNull EditText eventsSearchEt,
      @NonNull TextView eventsStateTv, @NonNull TextView headerBanTv,
      @NonNull TextView headerEventsTv, @NonNull TextView headerWarnTv,
      @NonNull TextView headerWordsTv, @NonNull TextView refreshBtn, @NonNull TextView titleTv,
      @NonNull LinearLayout wordsContainer, @NonNull TextView wordsHintTv,
      @NonNull TextView wordsStateTv) {
    this.rootView = rootView;
    this.actionsHintTv = actionsHintTv;
    this.actionsStateTv = actionsStateTv;
    this.actionsSummaryTv = actionsSummaryTv;
    this.addBanWordBtn = addBanWordBtn;
    this.addWarnWordBtn = addWarnWordBtn;
    this.backBtn = backBtn;
    this.eventsContainer = eventsContainer;
    this.eventsHintTv = eventsHintTv;
    this.eventsSearchBtn = eventsSearchBtn;
    this.eventsSearchEt = eventsSearchEt;
    this.eventsStateTv = eventsStateTv;
    this.headerBanTv = headerBanTv;
    this.headerEventsTv = headerEventsTv;
    this.headerWarnTv = headerWarnTv;
    this.headerWordsTv = headerWordsTv;
    this.refreshBtn = refreshBtn;
    this.titleTv = titleTv;
    this.wordsContainer = wordsContainer;
    this.wordsHintTv = wordsHintTv;
    this.wordsStateTv = wordsStateTv;
  }

  /**
   * Returns the top of the bound hierarchy; every public field is a descendant of this view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root is built with no parent and is attached
   * nowhere.
   */
  @NonNull
  public static ActivityAdminModerationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminModerationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params for the root from it;
    // attaching is always left to the step below, which is why false is passed here.
    View root = inflater.inflate(R.layout.activity_admin_moderation, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws while the root is already added to the
    // parent.
    return bind(root);
  }

  /**
   * Requires every bound id to be found below rootView through ViewBindings.findChildViewById. The
   * root itself must also be a ConstraintLayout, or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static ActivityAdminModerationBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    // id is reassigned before each lookup, so on a break it holds the id of the first absent view
    // in this order. Later views are never searched, and only one id is reported even when several
    // are absent.
    missingId: {
      id = R.id.actions_hint_tv;
      TextView actionsHintTv = ViewBindings.findChildViewById(rootView, id);
      if (actionsHintTv == null) {
        break missingId;
      }

      id = R.id.actions_state_tv;
      TextView actionsStateTv = ViewBindings.findChildViewById(rootView, id);
      if (actionsStateTv == null) {
        break missingId;
      }

      id = R.id.actions_summary_tv;
      TextView actionsSummaryTv = ViewBindings.findChildViewById(rootView, id);
      if (actionsSummaryTv == null) {
        break missingId;
      }

      id = R.id.add_ban_word_btn;
      TextView addBanWordBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBanWordBtn == null) {
        break missingId;
      }

      id = R.id.add_warn_word_btn;
      TextView addWarnWordBtn = ViewBindings.findChildViewById(rootView, id);
      if (addWarnWordBtn == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.events_container;
      LinearLayout eventsContainer = ViewBindings.findChildViewById(rootView, id);
      if (eventsContainer == null) {
        break missingId;
      }

      id = R.id.events_hint_tv;
      TextView eventsHintTv = ViewBindings.findChildViewById(rootView, id);
      if (eventsHintTv == null) {
        break missingId;
      }

      id = R.id.events_search_btn;
      TextView eventsSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (eventsSearchBtn == null) {
        break missingId;
      }

      id = R.id.events_search_et;
      EditText eventsSearchEt = ViewBindings.findChildViewById(rootView, id);
      if (eventsSearchEt == null) {
        break missingId;
      }

      id = R.id.events_state_tv;
      TextView eventsStateTv = ViewBindings.findChildViewById(rootView, id);
      if (eventsStateTv == null) {
        break missingId;
      }

      id = R.id.header_ban_tv;
      TextView headerBanTv = ViewBindings.findChildViewById(rootView, id);
      if (headerBanTv == null) {
        break missingId;
      }

      id = R.id.header_events_tv;
      TextView headerEventsTv = ViewBindings.findChildViewById(rootView, id);
      if (headerEventsTv == null) {
        break missingId;
      }

      id = R.id.header_warn_tv;
      TextView headerWarnTv = ViewBindings.findChildViewById(rootView, id);
      if (headerWarnTv == null) {
        break missingId;
      }

      id = R.id.header_words_tv;
      TextView headerWordsTv = ViewBindings.findChildViewById(rootView, id);
      if (headerWordsTv == null) {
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

      id = R.id.words_container;
      LinearLayout wordsContainer = ViewBindings.findChildViewById(rootView, id);
      if (wordsContainer == null) {
        break missingId;
      }

      id = R.id.words_hint_tv;
      TextView wordsHintTv = ViewBindings.findChildViewById(rootView, id);
      if (wordsHintTv == null) {
        break missingId;
      }

      id = R.id.words_state_tv;
      TextView wordsStateTv = ViewBindings.findChildViewById(rootView, id);
      if (wordsStateTv == null) {
        break missingId;
      }

      // Reached only after all twenty lookups returned non-null; the layout root must still pass
      // the ConstraintLayout cast.
      return new ActivityAdminModerationBinding((ConstraintLayout) rootView, actionsHintTv,
          actionsStateTv, actionsSummaryTv, addBanWordBtn, addWarnWordBtn, backBtn, eventsContainer,
          eventsHintTv, eventsSearchBtn, eventsSearchEt, eventsStateTv, headerBanTv, headerEventsTv,
          headerWarnTv, headerWordsTv, refreshBtn, titleTv, wordsContainer, wordsHintTv,
          wordsStateTv);
    }
    // getResourceName turns the numeric id back into its package:type/entry name. For example, if
    // words_state_tv were absent, the message would end in id/words_state_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
