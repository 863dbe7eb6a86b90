/*
 * Holds typed references to the thirty-one views of the activity_admin_panel layout, whose root is
 * a ScrollView. Nine sections each contribute a LinearLayout card, a Button and a hint TextView;
 * four more views stand alone: an email label, an entry card, a back ImageButton and a title.
 * inflate builds the hierarchy and passes it to bind, or bind is called directly on an existing
 * root. bind looks up every id in a fixed order and only then calls the private constructor, so an
 * instance never has an unset field. The first absent id aborts construction with a
 * NullPointerException that names the resource.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

/**
 * Fields group by section name, for example adminLogsBtn, adminLogsCard and adminLogsHintTv. Every
 * field is final, so a binding cannot be repointed at another view after it is built.
 */
public final class ActivityAdminPanelBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the root to that type; getRoot returns it unchanged.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button adminDevicesBtn;

  /**
   * Each card field is the LinearLayout of one section, held separately from its Button and hint,
   * so a caller can act on the whole section through one reference.
   */
  @NonNull
  public final LinearLayout adminDevicesCard;

  @NonNull
  public final TextView adminDevicesHintTv;

  /**
   * Sits outside the nine card sections, as does adminEntryCard below; neither has a matching
   * Button or hint field.
   */
  @NonNull
  public final TextView adminEmailTv;

  @NonNull
  public final LinearLayout adminEntryCard;

  @NonNull
  public final Button adminHistoryBtn;

  @NonNull
  public final LinearLayout adminHistoryCard;

  @NonNull
  public final TextView adminHistoryHintTv;

  @NonNull
  public final Button adminLogsBtn;

  @NonNull
  public final LinearLayout adminLogsCard;

  @NonNull
  public final TextView adminLogsHintTv;

  @NonNull
  public final Button adminModerationBtn;

  @NonNull
  public final LinearLayout adminModerationCard;

  @NonNull
  public final TextView adminModerationHintTv;

  @NonNull
  public final Button adminPasswordRecoveryBtn;

  @NonNull
  public final LinearLayout adminPasswordRecoveryCard;

  @NonNull
  public final TextView adminPasswordRecoveryHintTv;

  @NonNull
  public final Button adminRequestsBtn;

  @NonNull
  public final LinearLayout adminRequestsCard;

  @NonNull
  public final TextView adminRequestsHintTv;

  @NonNull
  public final Button adminServerStatusBtn;

  @NonNull
  public final LinearLayout adminServerStatusCard;

  @NonNull
  public final TextView adminServerStatusHintTv;

  @NonNull
  public final Button adminSupportBtn;

  @NonNull
  public final LinearLayout adminSupportCard;

  @NonNull
  public final TextView adminSupportHintTv;

  @NonNull
  public final Button adminUsersBtn;

  @NonNull
  public final LinearLayout adminUsersCard;

  @NonNull
  public final TextView adminUsersHintTv;

  /**
   * The ids back_btn and title_tv are also bound by the moderation screen's binding. Because bind
   * searches only under the root it is given, the same id in another layout does not interfere.
   */
  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView titleTv;

  /**
   * Takes the root and then the thirty-one views, in the order bind finds them. Being private, it
   * is reached only from bind, after every lookup has succeeded.
   */
  private ActivityAdminPanelBinding(@NonNull ScrollView rootView,
      @NonNull Button adminDevicesBtn, @NonNull LinearLayout adminDevicesCard,
      @NonNull TextView adminDevicesHintTv, @NonNull TextView adminEmailTv,
      @NonNull LinearLayout adminEntryCard, @NonNull Button adminHistoryBtn,
      @NonNull LinearLayout adminHistoryCard, @NonNull TextView adminHistoryHintTv,
      @NonNull Button adminLogsBtn, @NonNull LinearLayout adminLogsCard,
      @NonNull TextView adminLogsHintTv, @NonNull Button adminModerationBtn,
      @NonNull LinearLayout adminModerationCard, @NonNull TextView adminModerationHintTv,
      @NonNull Button adminPasswordRecoveryBtn, @NonNull LinearLayout adminPasswordRecoveryCard,
      @NonNull TextView adminPasswordRecoveryHintTv, @NonNull Button adminRequestsBtn,
      @NonNull LinearLayout adminRequestsCard, @NonNull TextView adminRequestsHintTv,
      @NonNull Button adminServerStatusBtn, @NonNull LinearLayout adminServerStatusCard,
      @NonNull TextView adminServerStatusHintTv, @NonNull Button adminSupportBtn,
      @NonNull LinearLayout adminSupportCard, @NonNull TextView adminSupportHintTv,
      @NonNull Button adminUsersBtn, @NonNull LinearLayout adminUsersCard,
      @NonNull TextView adminUsersHintTv, @NonNull ImageButton backBtn, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.adminDevicesBtn = adminDevicesBtn;
    this.adminDevicesCard = adminDevicesCard;
    this.adminDevicesHintTv = adminDevicesHintTv;
    this.adminEmailTv = adminEmailTv;
    this.adminEntryCard = adminEntryCard;
    this.adminHistoryBtn = adminHistoryBtn;
    this.adminHistoryCard = adminHistoryCard;
    this.adminHistoryHintTv = adminHistoryHintTv;
    this.adminLogsBtn = adminLogsBtn;
    this.adminLogsCard = adminLogsCard;
    this.adminLogsHintTv = adminLogsHintTv;
    this.adminModerationBtn = adminModerationBtn;
    this.adminModerationCard = adminModerationCard;
    this.adminModerationHintTv = adminModerationHintTv;
    this.adminPasswordRecoveryBtn = adminPasswordRecoveryBtn;
    this.adminPasswordRecoveryCard = adminPasswordRecoveryCard;
    this.adminPasswordRecoveryHintTv = adminPasswordRecoveryHintTv;
    this.adminRequestsBtn = adminRequestsBtn;
    this.adminRequestsCard = adminRequestsCard;
    this.adminRequestsHintTv = adminRequestsHintTv;
    this.adminServerStatusBtn = adminServerStatusBtn;
    this.adminServerStatusCard = adminServerStatusCard;
    this.adminServerStatusHintTv = adminServerStatusHintTv;
    this.adminSupportBtn = adminSupportBtn;
    this.adminSupportCard = adminSupportCard;
    this.adminSupportHintTv = adminSupportHintTv;
    this.adminUsersBtn = adminUsersBtn;
    this.adminUsersCard = adminUsersCard;
    this.adminUsersHintTv = adminUsersHintTv;
    this.backBtn = backBtn;
    this.titleTv = titleTv;
  }

  /**
   * The returned ScrollView is the top of the hierarchy, so showing it shows all nine cards; every
   * bound field is a descendant of it.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): no parent supplies layout params and nothing is
   * attached.
   */
  @NonNull
  public static ActivityAdminPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToRoot is false lets the inflater derive the root's layout
    // params from it without adding the view; adding happens separately below.
    View root = inflater.inflate(R.layout.activity_admin_panel, parent, false);
    // A true flag with a null parent fails at addView, so attachToParent true needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind comes after addView, a missing view throws while the root is already inside the
    // parent.
    return bind(root);
  }

  /**
   * Fails fast on a layout mismatch: each of the thirty-one ids must be found below rootView, and
   * rootView must be a ScrollView for the final cast.
   */
  @NonNull
  public static ActivityAdminPanelBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    // Lookups follow the field names in alphabetical order, so the report names the first absent
    // view in that order. For example, if both admin_logs_btn and title_tv were absent, only
    // admin_logs_btn would be reported.
    missingId: {
      id = R.id.admin_devices_btn;
      Button adminDevicesBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminDevicesBtn == null) {
        break missingId;
      }

      id = R.id.admin_devices_card;
      LinearLayout adminDevicesCard = ViewBindings.findChildViewById(rootView, id);
      if (adminDevicesCard == null) {
        break missingId;
      }

      id = R.id.admin_devices_hint_tv;
      TextView adminDevicesHintTv = ViewBindings.findChildViewById(rootView, id);
      if (adminDevicesHintTv == null) {
        break missingId;
      }

      id = R.id.admin_email_tv;
      TextView adminEmailTv = ViewBindings.findChildViewById(rootView, id);
      if (adminEmailTv == null) {
        break missingId;
      }

      id = R.id.admin_entry_card;
      LinearLayout adminEntryCard = ViewBindings.findChildViewById(rootView, id);
      if (adminEntryCard == null) {
        break missingId;
      }

      id = R.id.admin_history_btn;
      Button adminHistoryBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminHistoryBtn == null) {
        break missingId;
      }

      id = R.id.admin_history_card;
      LinearLayout adminHistoryCard = ViewBindings.findChildViewById(rootView, id);
      if (adminHistoryCard == null) {
        break missingId;
      }

      id = R.id.admin_history_hint_tv;
      TextView adminHistoryHintTv = ViewBindings.findChildViewById(rootView, id);
      if (adminHistoryHintTv == null) {
        break missingId;
      }

      id = R.id.admin_logs_btn;
      Button adminLogsBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminLogsBtn == null) {
        break missingId;
      }

      id = R.id.admin_logs_card;
      LinearLayout adminLogsCard = ViewBindings.findChildViewById(rootView, id);
      if (adminLogsCard == null) {
        break missingId;
      }

      id = R.id.admin_logs_hint_tv;
      TextView adminLogsHintTv = ViewBindings.findChildViewById(rootView, id);
      if (adminLogsHintTv == null) {
        break missingId;
      }

      id = R.id.admin_moderation_btn;
      Button adminModerationBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminModerationBtn == null) {
        break missingId;
      }

      id = R.id.admin_moderation_card;
      LinearLayout adminModerationCard = ViewBindings.findChildViewById(rootView, id);
      if (adminModerationCard == null) {
        break missingId;
      }

      id = R.id.admin_moderation_hint_tv;
      TextView adminModerationHintTv = ViewBindings.findChildViewById(rootView, id);
      if (adminModerationHintTv == null) {
        break missingId;
      }

      // Within each section the order is button, then card, then hint, so a missing card is
      // reported only once its button has been found.
      id = R.id.admin_password_recovery_btn;
      Button adminPasswordRecoveryBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminPasswordRecoveryBtn == null) {
        break missingId;
      }

      id = R.id.admin_password_recovery_card;
      LinearLayout adminPasswordRecoveryCard = ViewBindings.findChildViewById(rootView, id);
      if (adminPasswordRecoveryCard == null) {
        break missingId;
      }

      id = R.id.admin_password_recovery_hint_tv;
      TextView adminPasswordRecoveryHintTv = ViewBindings.findChildViewById(rootView, id);
      if (adminPasswordRecoveryHintTv == null) {
        break missingId;
      }

      id = R.id.admin_requests_btn;
      Button adminRequestsBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminRequestsBtn == null) {
        break missingId;
      }

      id = R.id.admin_requests_card;
      LinearLayout adminRequestsCard = ViewBindings.findChildViewById(rootView, id);
      if (adminRequestsCard == null) {
        break missingId;
      }

      id = R.id.admin_requests_hint_tv;
      TextView adminRequestsHintTv = ViewBindings.findChildViewById(rootView, id);
      if (adminRequestsHintTv == null) {
        break missingId;
      }

      id = R.id.admin_server_status_btn;
      Button adminServerStatusBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminServerStatusBtn == null) {
        break missingId;
      }

      id = R.id.admin_server_status_card;
      LinearLayout adminServerStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (adminServerStatusCard == null) {
        break missingId;
      }

      id = R.id.admin_server_status_hint_tv;
      TextView adminServerStatusHintTv = ViewBindings.findChildViewById(rootView, id);
      if (adminServerStatusHintTv == null) {
        break missingId;
      }

      id = R.id.admin_support_btn;
      Button adminSupportBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminSupportBtn == null) {
        break missingId;
      }

      id = R.id.admin_support_card;
      LinearLayout adminSupportCard = ViewBindings.findChildViewById(rootView, id);
      if (adminSupportCard == null) {
        break missingId;
      }

      id = R.id.admin_support_hint_tv;
      TextView adminSupportHintTv = ViewBindings.findChildViewById(rootView, id);
      if (adminSupportHintTv == null) {
        break missingId;
      }

      id = R.id.admin_users_btn;
      Button adminUsersBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminUsersBtn == null) {
        break missingId;
      }

      id = R.id.admin_users_card;
      LinearLayout adminUsersCard = ViewBindings.findChildViewById(rootView, id);
      if (adminUsersCard == null) {
        break missingId;
      }

      id = R.id.admin_users_hint_tv;
      TextView adminUsersHintTv = ViewBindings.findChildViewById(rootView, id);
      if (adminUsersHintTv == null) {
        break missingId;
      }

      // back_btn and title_tv are checked after all nine sections, so a layout missing one of them
      // fails only after every card has resolved.
      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all thirty-one lookups returned non-null. The cast to ScrollView still
      // throws ClassCastException if the layout root is another view type, even though every child
      // was found.
      return new ActivityAdminPanelBinding((ScrollView) rootView, adminDevicesBtn,
          adminDevicesCard, adminDevicesHintTv, adminEmailTv, adminEntryCard, adminHistoryBtn,
          adminHistoryCard, adminHistoryHintTv, adminLogsBtn, adminLogsCard, adminLogsHintTv,
          adminModerationBtn, adminModerationCard, adminModerationHintTv, adminPasswordRecoveryBtn,
          adminPasswordRecoveryCard, adminPasswordRecoveryHintTv, adminRequestsBtn,
          adminRequestsCard, adminRequestsHintTv, adminServerStatusBtn, adminServerStatusCard,
          adminServerStatusHintTv, adminSupportBtn, adminSupportCard, adminSupportHintTv,
          adminUsersBtn, adminUsersCard, adminUsersHintTv, backBtn, titleTv);
    }
    // getResourceName maps the int back to a name of the form package:id/entry. For an absent
    // admin_users_hint_tv, the message would end in id/admin_users_hint_tv, which can be matched
    // against the layout directly.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
