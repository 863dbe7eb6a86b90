/*
 * Gathers typed references to the child views of the activity_group_settings layout so callers
 * read fields instead of repeating findViewById lookups. Instances come only from the static
 * factories. inflate builds the view tree from the layout resource and passes its root to bind.
 * bind looks up every required child by ID beneath that root and hands them all to the private
 * constructor. If any child is absent, bind throws before a binding object exists, so a caller
 * never receives a binding with a null field. The root must be a NestedScrollView, because bind
 * casts it to that type after the lookups.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Immutable holder: every field is final and assigned once in the constructor, so a binding always
 * refers to the one view tree it was built from.
 */
public final class ActivityGroupSettingsBinding implements ViewBinding {
  /**
   * Top-level view of the inflated tree. It stays private and is exposed only through getRoot,
   * which returns the same instance bind received.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final SwitchCompat groupAutoModSwitch;

  @NonNull
  public final TextView groupAutoModTitleTv;

  @NonNull
  public final EditText groupAutoModWordsEt;

  @NonNull
  public final TextView groupAutoModWordsTitleTv;

  /**
   * Typed as the third-party CircleImageView, so the layout entry with this ID must be that class
   * (or a subclass) for the assignment in bind to succeed.
   */
  @NonNull
  public final CircleImageView groupAvatarIv;

  @NonNull
  public final LinearLayout groupAvatarRow;

  @NonNull
  public final Button groupChangePhotoBtn;

  @NonNull
  public final EditText groupDescriptionEt;

  @NonNull
  public final TextView groupDescriptionTitleTv;

  @NonNull
  public final Button groupDirectInviteManageBtn;

  @NonNull
  public final Button groupInviteLinkManageBtn;

  @NonNull
  public final Button groupInvitesManageBtn;

  @NonNull
  public final RadioButton groupMediaAdminsRb;

  @NonNull
  public final RadioButton groupMediaAllRb;

  @NonNull
  public final RadioGroup groupMediaRg;

  @NonNull
  public final Button groupMediaRolesBtn;

  @NonNull
  public final TextView groupMediaTitleTv;

  @NonNull
  public final Button groupMembersManageBtn;

  @NonNull
  public final Button groupModLogsManageBtn;

  @NonNull
  public final SwitchCompat groupNotificationsMuteSwitch;

  @NonNull
  public final Button groupNotificationsMuteUntilBtn;

  @NonNull
  public final SwitchCompat groupNotificationsPreviewSwitch;

  @NonNull
  public final RadioGroup groupNotificationsRg;

  @NonNull
  public final TextView groupNotificationsTitleTv;

  @NonNull
  public final SwitchCompat groupNotificationsVibrationSwitch;

  /**
   * Declared as TextView rather than Button, so only TextView methods are reachable without a
   * cast. Because Button extends TextView, bind accepts either kind of view under this ID.
   */
  @NonNull
  public final TextView groupQuietEndBtn;

  @NonNull
  public final Button groupQuietPresetBtn;

  @NonNull
  public final LinearLayout groupQuietRow;

  @NonNull
  public final TextView groupQuietStartBtn;

  @NonNull
  public final SwitchCompat groupQuietSwitch;

  @NonNull
  public final TextView groupQuietTitleTv;

  @NonNull
  public final Button groupRenameBtn;

  @NonNull
  public final Button groupRolesBtn;

  @NonNull
  public final EditText groupRulesEt;

  @NonNull
  public final TextView groupRulesTitleTv;

  @NonNull
  public final Button groupSettingsSaveBtn;

  @NonNull
  public final TextView groupSettingsTitleTv;

  @NonNull
  public final RadioButton groupSoundDefaultRb;

  @NonNull
  public final RadioButton groupSoundLoudRb;

  @NonNull
  public final RadioButton groupSoundSoftRb;

  @NonNull
  public final TextView groupSoundTitleTv;

  @NonNull
  public final RadioButton groupWriteAdminsRb;

  @NonNull
  public final RadioButton groupWriteAllRb;

  @NonNull
  public final RadioGroup groupWriteRg;

  @NonNull
  public final Button groupWriteRolesBtn;

  @NonNull
  public final TextView groupWriteTitleTv;

  private ActivityGroupSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull SwitchCompat groupAutoModSwitch, @NonNull TextView groupAutoModTitleTv,
      @NonNull EditText groupAutoModWordsEt, @NonNull TextView groupAutoModWordsTitleTv,
      @NonNull CircleImageView groupAvatarIv, @NonNull LinearLayout groupAvatarRow,
      @NonNull Button groupChangePhotoBtn, @NonNull EditText groupDescriptionEt,
      @NonNull TextView groupDescriptionTitleTv, @NonNull Button groupDirectInviteManageBtn,
      @NonNull Button groupInviteLinkManageBtn, @NonNull Button groupInvitesManageBtn,
      @NonNull RadioButton groupMediaAdminsRb, @NonNull RadioButton groupMediaAllRb,
      @NonNull RadioGroup groupMediaRg, @NonNull Button groupMediaRolesBtn,
      @NonNull TextView groupMediaTitleTv, @NonNull Button groupMembersManageBtn,
      @NonNull Button groupModLogsManageBtn, @NonNull SwitchCompat groupNotificationsMuteSwitch,
      @NonNull Button groupNotificationsMuteUntilBtn,
      @NonNull SwitchCompat groupNotificationsPreviewSwitch,
      @NonNull RadioGroup groupNotificationsRg, @NonNull TextView groupNotificationsTitleTv,
      @NonNull SwitchCompat groupNotificationsVibrationSwitch, @NonNull TextView groupQuietEndBtn,
      @NonNull Button groupQuietPresetBtn, @NonNull LinearLayout groupQuietRow,
      @NonNull TextView groupQuietStartBtn, @NonNull SwitchCompat groupQuietSwitch,
      @NonNull TextView groupQuietTitleTv, @NonNull Button groupRenameBtn,
      @NonNull Button groupRolesBtn, @NonNull EditText groupRulesEt,
      @NonNull TextView groupRulesTitleTv, @NonNull Button groupSettingsSaveBtn,
      @NonNull TextView groupSettingsTitleTv, @NonNull RadioButton groupSoundDefaultRb,
      @NonNull RadioButton groupSoundLoudRb, @NonNull RadioButton groupSoundSoftRb,
      @NonNull TextView groupSoundTitleTv, @NonNull RadioButton groupWriteAdminsRb,
      @NonNull RadioButton groupWriteAllRb, @NonNull RadioGroup groupWriteRg,
      @NonNull Button groupWriteRolesBtn, @NonNull TextView groupWriteTitleTv) {
    // Keeps the root so getRoot can return exactly the view whose descendants were bound, without
    // searching the tree again.
    this.rootView = rootView;
    this.groupAutoModSwitch = groupAutoModSwitch;
    this.groupAutoModTitleTv = groupAutoModTitleTv;
    this.groupAutoModWordsEt = groupAutoModWordsEt;
    this.groupAutoModWordsTitleTv = groupAutoModWordsTitleTv;
    this.groupAvatarIv = groupAvatarIv;
    this.groupAvatarRow = groupAvatarRow;
    this.groupChangePhotoBtn = groupChangePhotoBtn;
    this.groupDescriptionEt = groupDescriptionEt;
    this.groupDescriptionTitleTv = groupDescriptionTitleTv;
    this.groupDirectInviteManageBtn = groupDirectInviteManageBtn;
    this.groupInviteLinkManageBtn = groupInviteLinkManageBtn;
    this.groupInvitesManageBtn = groupInvitesManageBtn;
    this.groupMediaAdminsRb = groupMediaAdminsRb;
    this.groupMediaAllRb = groupMediaAllRb;
    this.groupMediaRg = groupMediaRg;
    this.groupMediaRolesBtn = groupMediaRolesBtn;
    this.groupMediaTitleTv = groupMediaTitleTv;
    this.groupMembersManageBtn = groupMembersManageBtn;
    this.groupModLogsManageBtn = groupModLogsManageBtn;
    this.groupNotificationsMuteSwitch = groupNotificationsMuteSwitch;
    this.groupNotificationsMuteUntilBtn = groupNotificationsMuteUntilBtn;
    this.groupNotificationsPreviewSwitch = groupNotificationsPreviewSwitch;
    this.groupNotificationsRg = groupNotificationsRg;
    this.groupNotificationsTitleTv = groupNotificationsTitleTv;
    this.groupNotificationsVibrationSwitch = groupNotificationsVibrationSwitch;
    this.groupQuietEndBtn = groupQuietEndBtn;
    this.groupQuietPresetBtn = groupQuietPresetBtn;
    this.groupQuietRow = groupQuietRow;
    this.groupQuietStartBtn = groupQuietStartBtn;
    this.groupQuietSwitch = groupQuietSwitch;
    this.groupQuietTitleTv = groupQuietTitleTv;
    this.groupRenameBtn = groupRenameBtn;
    this.groupRolesBtn = groupRolesBtn;
    this.groupRulesEt = groupRulesEt;
    this.groupRulesTitleTv = groupRulesTitleTv;
    this.groupSettingsSaveBtn = groupSettingsSaveBtn;
    this.groupSettingsTitleTv = groupSettingsTitleTv;
    this.groupSoundDefaultRb = groupSoundDefaultRb;
    this.groupSoundLoudRb = groupSoundLoudRb;
    this.groupSoundSoftRb = groupSoundSoftRb;
    this.groupSoundTitleTv = groupSoundTitleTv;
    this.groupWriteAdminsRb = groupWriteAdminsRb;
    this.groupWriteAllRb = groupWriteAllRb;
    this.groupWriteRg = groupWriteRg;
    this.groupWriteRolesBtn = groupWriteRolesBtn;
    this.groupWriteTitleTv = groupWriteTitleTv;
  }

  /**
   * Satisfies the ViewBinding contract with a narrower return type, so callers get the
   * NestedScrollView directly without casting.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience overload: inflates with no parent and no attachment. With a null parent,
   * LayoutInflater does not turn the layout root's layout_ attributes into LayoutParams, so the
   * caller must supply them if the view is later added to a container.
   */
  @NonNull
  public static ActivityGroupSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Separates inflating from attaching. A null parent is accepted only when attachToParent is
   * false. If attachToParent is true, parent must be non-null, or the addView call fails.
   */
  @NonNull
  public static ActivityGroupSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to LayoutInflater even when the caller asks to attach. With true,
    // LayoutInflater returns the parent instead of the inflated root, and bind needs the root to
    // find children and to cast it to NestedScrollView.
    View root = inflater.inflate(R.layout.activity_group_settings, parent, false);
    if (attachToParent) {
      // Attaches only after inflation, so the returned binding still wraps the inflated root
      // rather than the parent.
      parent.addView(root);
    }
    // Delegates all lookups to bind, so inflated and externally supplied trees follow the same
    // validation path and fail the same way.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, as long as it holds every required ID below
   * rootView. Children are checked in a fixed order, and the result is either a fully populated
   * binding or an exception. Resources are looked up for the error message only on the failure
   * path.
   */
  @NonNull
  public static ActivityGroupSettingsBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one aborts with its ID.
    int id;
    // Labeled block: any break jumps straight past the return to the error code after the block,
    // and id still holds the ID that failed. That is why id is declared outside the block and
    // overwritten before each lookup.
    missingId: {
      // Set before the lookup, not after, so a failure here reports this ID instead of the
      // previous one.
      id = R.id.group_auto_mod_switch;
      // findChildViewById is generic, and its result is cast to the type of the receiving
      // variable. A view that exists under this ID but has an incompatible class raises
      // ClassCastException here, not the missing-view error below.
      SwitchCompat groupAutoModSwitch = ViewBindings.findChildViewById(rootView, id);
      if (groupAutoModSwitch == null) {
        break missingId;
      }

      id = R.id.group_auto_mod_title_tv;
      TextView groupAutoModTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (groupAutoModTitleTv == null) {
        break missingId;
      }

      // Must resolve to an EditText. A plain TextView under this ID would be found but fail the
      // implicit cast, so changing the widget class in the layout means changing this lookup too.
      id = R.id.group_auto_mod_words_et;
      EditText groupAutoModWordsEt = ViewBindings.findChildViewById(rootView, id);
      if (groupAutoModWordsEt == null) {
        break missingId;
      }

      id = R.id.group_auto_mod_words_title_tv;
      TextView groupAutoModWordsTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (groupAutoModWordsTitleTv == null) {
        break missingId;
      }

      // The avatar image is required like every other child. A layout variant that leaves it out
      // makes bind throw even though the avatar fields would otherwise be unused.
      id = R.id.group_avatar_iv;
      CircleImageView groupAvatarIv = ViewBindings.findChildViewById(rootView, id);
      if (groupAvatarIv == null) {
        break missingId;
      }

      // Container views are looked up like leaf widgets. Nested children such as the photo button
      // are searched from rootView, not from this row, so they are found regardless of which
      // container holds them.
      id = R.id.group_avatar_row;
      LinearLayout groupAvatarRow = ViewBindings.findChildViewById(rootView, id);
      if (groupAvatarRow == null) {
        break missingId;
      }

      id = R.id.group_change_photo_btn;
      Button groupChangePhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupChangePhotoBtn == null) {
        break missingId;
      }

      id = R.id.group_description_et;
      EditText groupDescriptionEt = ViewBindings.findChildViewById(rootView, id);
      if (groupDescriptionEt == null) {
        break missingId;
      }

      id = R.id.group_description_title_tv;
      TextView groupDescriptionTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (groupDescriptionTitleTv == null) {
        break missingId;
      }

      id = R.id.group_direct_invite_manage_btn;
      Button groupDirectInviteManageBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupDirectInviteManageBtn == null) {
        break missingId;
      }

      id = R.id.group_invite_link_manage_btn;
      Button groupInviteLinkManageBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupInviteLinkManageBtn == null) {
        break missingId;
      }

      id = R.id.group_invites_manage_btn;
      Button groupInvitesManageBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupInvitesManageBtn == null) {
        break missingId;
      }

      id = R.id.group_media_admins_rb;
      RadioButton groupMediaAdminsRb = ViewBindings.findChildViewById(rootView, id);
      if (groupMediaAdminsRb == null) {
        break missingId;
      }

      id = R.id.group_media_all_rb;
      RadioButton groupMediaAllRb = ViewBindings.findChildViewById(rootView, id);
      if (groupMediaAllRb == null) {
        break missingId;
      }

      // The RadioGroup is checked separately from its buttons. Finding the radio buttons above
      // does not imply this group exists, and each still needs its own ID.
      id = R.id.group_media_rg;
      RadioGroup groupMediaRg = ViewBindings.findChildViewById(rootView, id);
      if (groupMediaRg == null) {
        break missingId;
      }

      id = R.id.group_media_roles_btn;
      Button groupMediaRolesBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupMediaRolesBtn == null) {
        break missingId;
      }

      id = R.id.group_media_title_tv;
      TextView groupMediaTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (groupMediaTitleTv == null) {
        break missingId;
      }

      id = R.id.group_members_manage_btn;
      Button groupMembersManageBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupMembersManageBtn == null) {
        break missingId;
      }

      id = R.id.group_mod_logs_manage_btn;
      Button groupModLogsManageBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupModLogsManageBtn == null) {
        break missingId;
      }

      // Checks follow field-name order, not screen order. If both this switch and group_rename_btn
      // were missing, the error would name this switch because it is checked first. Only the first
      // missing ID is ever reported.
      id = R.id.group_notifications_mute_switch;
      SwitchCompat groupNotificationsMuteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (groupNotificationsMuteSwitch == null) {
        break missingId;
      }

      id = R.id.group_notifications_mute_until_btn;
      Button groupNotificationsMuteUntilBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupNotificationsMuteUntilBtn == null) {
        break missingId;
      }

      id = R.id.group_notifications_preview_switch;
      SwitchCompat groupNotificationsPreviewSwitch = ViewBindings.findChildViewById(rootView, id);
      if (groupNotificationsPreviewSwitch == null) {
        break missingId;
      }

      id = R.id.group_notifications_rg;
      RadioGroup groupNotificationsRg = ViewBindings.findChildViewById(rootView, id);
      if (groupNotificationsRg == null) {
        break missingId;
      }

      id = R.id.group_notifications_title_tv;
      TextView groupNotificationsTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (groupNotificationsTitleTv == null) {
        break missingId;
      }

      id = R.id.group_notifications_vibration_switch;
      SwitchCompat groupNotificationsVibrationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (groupNotificationsVibrationSwitch == null) {
        break missingId;
      }

      // Looked up as TextView, so a Button placed under this ID also passes, since Button is a
      // TextView subclass. The same holds for group_quiet_start_btn below.
      id = R.id.group_quiet_end_btn;
      TextView groupQuietEndBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupQuietEndBtn == null) {
        break missingId;
      }

      id = R.id.group_quiet_preset_btn;
      Button groupQuietPresetBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupQuietPresetBtn == null) {
        break missingId;
      }

      id = R.id.group_quiet_row;
      LinearLayout groupQuietRow = ViewBindings.findChildViewById(rootView, id);
      if (groupQuietRow == null) {
        break missingId;
      }

      id = R.id.group_quiet_start_btn;
      TextView groupQuietStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupQuietStartBtn == null) {
        break missingId;
      }

      // A SwitchCompat lookup. A framework Switch under this ID would fail the cast, because the
      // two classes do not share that type.
      id = R.id.group_quiet_switch;
      SwitchCompat groupQuietSwitch = ViewBindings.findChildViewById(rootView, id);
      if (groupQuietSwitch == null) {
        break missingId;
      }

      id = R.id.group_quiet_title_tv;
      TextView groupQuietTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (groupQuietTitleTv == null) {
        break missingId;
      }

      id = R.id.group_rename_btn;
      Button groupRenameBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupRenameBtn == null) {
        break missingId;
      }

      id = R.id.group_roles_btn;
      Button groupRolesBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupRolesBtn == null) {
        break missingId;
      }

      id = R.id.group_rules_et;
      EditText groupRulesEt = ViewBindings.findChildViewById(rootView, id);
      if (groupRulesEt == null) {
        break missingId;
      }

      id = R.id.group_rules_title_tv;
      TextView groupRulesTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (groupRulesTitleTv == null) {
        break missingId;
      }

      // From here on, a failure still discards every view already found, because the local
      // variables fall out of scope when the break leaves the block.
      id = R.id.group_settings_save_btn;
      Button groupSettingsSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupSettingsSaveBtn == null) {
        break missingId;
      }

      id = R.id.group_settings_title_tv;
      TextView groupSettingsTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (groupSettingsTitleTv == null) {
        break missingId;
      }

      id = R.id.group_sound_default_rb;
      RadioButton groupSoundDefaultRb = ViewBindings.findChildViewById(rootView, id);
      if (groupSoundDefaultRb == null) {
        break missingId;
      }

      id = R.id.group_sound_loud_rb;
      RadioButton groupSoundLoudRb = ViewBindings.findChildViewById(rootView, id);
      if (groupSoundLoudRb == null) {
        break missingId;
      }

      id = R.id.group_sound_soft_rb;
      RadioButton groupSoundSoftRb = ViewBindings.findChildViewById(rootView, id);
      if (groupSoundSoftRb == null) {
        break missingId;
      }

      id = R.id.group_sound_title_tv;
      TextView groupSoundTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (groupSoundTitleTv == null) {
        break missingId;
      }

      id = R.id.group_write_admins_rb;
      RadioButton groupWriteAdminsRb = ViewBindings.findChildViewById(rootView, id);
      if (groupWriteAdminsRb == null) {
        break missingId;
      }

      id = R.id.group_write_all_rb;
      RadioButton groupWriteAllRb = ViewBindings.findChildViewById(rootView, id);
      if (groupWriteAllRb == null) {
        break missingId;
      }

      id = R.id.group_write_rg;
      RadioGroup groupWriteRg = ViewBindings.findChildViewById(rootView, id);
      if (groupWriteRg == null) {
        break missingId;
      }

      id = R.id.group_write_roles_btn;
      Button groupWriteRolesBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupWriteRolesBtn == null) {
        break missingId;
      }

      // Final check. Reaching the return below means every required view was found, so the
      // constructor never receives a null.
      id = R.id.group_write_title_tv;
      TextView groupWriteTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (groupWriteTitleTv == null) {
        break missingId;
      }

      // The cast happens only after all children were found. A tree whose root is not a
      // NestedScrollView therefore gets a ClassCastException here, not a missing-view message,
      // even if every child exists.
      return new ActivityGroupSettingsBinding((NestedScrollView) rootView, groupAutoModSwitch,
          groupAutoModTitleTv, groupAutoModWordsEt, groupAutoModWordsTitleTv, groupAvatarIv,
          groupAvatarRow, groupChangePhotoBtn, groupDescriptionEt, groupDescriptionTitleTv,
          groupDirectInviteManageBtn, groupInviteLinkManageBtn, groupInvitesManageBtn,
          groupMediaAdminsRb, groupMediaAllRb, groupMediaRg, groupMediaRolesBtn, groupMediaTitleTv,
          groupMembersManageBtn, groupModLogsManageBtn, groupNotificationsMuteSwitch,
          groupNotificationsMuteUntilBtn, groupNotificationsPreviewSwitch, groupNotificationsRg,
          groupNotificationsTitleTv, groupNotificationsVibrationSwitch, groupQuietEndBtn,
          groupQuietPresetBtn, groupQuietRow, groupQuietStartBtn, groupQuietSwitch,
          groupQuietTitleTv, groupRenameBtn, groupRolesBtn, groupRulesEt, groupRulesTitleTv,
          groupSettingsSaveBtn, groupSettingsTitleTv, groupSoundDefaultRb, groupSoundLoudRb,
          groupSoundSoftRb, groupSoundTitleTv, groupWriteAdminsRb, groupWriteAllRb, groupWriteRg,
          groupWriteRolesBtn, groupWriteTitleTv);
    }
    // Reached only through a break. getResourceName turns the failing integer into a readable
    // package:type/entry name, for example com.example.vibechat:id/group_rules_et, so the message
    // points at the layout entry rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that expect a binding see a failure at bind time
    // rather than a null field later. The message carries the resolved name from the previous
    // step.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
