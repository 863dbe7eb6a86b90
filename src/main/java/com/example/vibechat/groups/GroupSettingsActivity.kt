/*
 * Acts as a group's settings hub. On the server, it edits the group's name, photo, description and
 * rules, plus the default member role's write and media rights. It keeps notification, quiet-hours
 * and auto-moderation choices in per-group shared preferences, and opens the member, invite, log
 * and role screens in server mode. onCreate first fills the fields from intent extras, then
 * loadGroup and loadMemberRole overwrite them with server data when it arrives. saveSettings is
 * the single write path: the Save button, a rename and a finished photo upload all call it, and it
 * writes local preferences, the group fields and, when changed, the member role.
 */
package com.example.vibechat.groups

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.cloudinary.android.MediaManager
import com.cloudinary.android.callback.ErrorInfo
import com.cloudinary.android.callback.UploadCallback
import com.example.vibechat.R
import com.example.vibechat.VibeDialogStyler
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityGroupSettingsBinding
import com.example.vibechat.databinding.DialogGroupRenameBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class GroupSettingsActivity : AppCompatActivity() {
    companion object {
        /**
         * Cloudinary unsigned upload preset, so avatar uploads need no server-side signature.
         */
        private const val CLOUDINARY_UPLOAD_PRESET = "vibechat_groups_unsigned"
    }

    private lateinit var binding: ActivityGroupSettingsBinding
    private var groupId = ""
    private var groupName = ""
    private var avatarUrl: String? = null
    /**
     * Null until loadMemberRole finds the "member" role; while null, saveSettings skips the role
     * update.
     */
    private var memberRole: GroupRole? = null
    /**
     * Quiet hours are minutes since midnight. The defaults, 23 × 60 = 1380 and 7 × 60 = 420, are
     * 23:00 and 07:00, so the window can cross midnight.
     */
    private var quietStartMin = 23 * 60
    private var quietEndMin = 7 * 60
    /**
     * Epoch milliseconds; 0 or a past time means no timed mute is in force.
     */
    private var muteUntil = 0L

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity starts; a cancelled pick gives null and does nothing.
     */
    private val pickAvatarLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) uploadAvatar(uri)
    }

    /**
     * The file name is built from groupId, so this must not be called before onCreate sets it.
     */
    private fun prefs() = getSharedPreferences("group_settings_$groupId", Context.MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        groupId = intent.getStringExtra("groupId").orEmpty()
        groupName = intent.getStringExtra("groupName").orEmpty()
        // With no id there is no group to load or save, so the screen closes.
        if (groupId.isBlank()) {
            finish()
            return
        }
        binding.groupSettingsTitleTv.text = groupName
        // The extras show at once; loadGroup replaces them with server values when its response
        // arrives.
        binding.groupDescriptionEt.setText(intent.getStringExtra("groupDescription").orEmpty())
        binding.groupRulesEt.setText(intent.getStringExtra("groupRules").orEmpty())

        binding.groupRenameBtn.setOnClickListener { showRenameDialog() }
        binding.groupChangePhotoBtn.setOnClickListener { pickAvatarLauncher.launch("image/*") }
        binding.groupSettingsSaveBtn.setOnClickListener { saveSettings() }
        binding.groupMembersManageBtn.setOnClickListener { openGroupScreen(GroupMembersActivity::class.java) }
        binding.groupInvitesManageBtn.setOnClickListener { openGroupScreen(GroupInvitesActivity::class.java) }
        binding.groupModLogsManageBtn.setOnClickListener { openGroupScreen(GroupModLogsActivity::class.java) }
        binding.groupRolesBtn.setOnClickListener { openGroupScreen(GroupRolesActivity::class.java) }
        // All three role buttons open the same roles screen.
        binding.groupWriteRolesBtn.setOnClickListener { openGroupScreen(GroupRolesActivity::class.java) }
        binding.groupMediaRolesBtn.setOnClickListener { openGroupScreen(GroupRolesActivity::class.java) }
        binding.groupInviteLinkManageBtn.setOnClickListener {
            // The "openDialog" extra makes the members screen open straight into the matching
            // invite dialog.
            startActivity(groupIntent(GroupMembersActivity::class.java).putExtra("openDialog", "inviteLink"))
        }
        binding.groupDirectInviteManageBtn.setOnClickListener {
            startActivity(groupIntent(GroupMembersActivity::class.java).putExtra("openDialog", "invite"))
        }

        // loadLocalSettings runs after groupId is set, because prefs() names its file from it.
        loadLocalSettings()
        loadGroup()
        loadMemberRole()
    }

    private fun groupIntent(target: Class<*>): Intent =
        Intent(this, target)
            .putExtra("groupId", groupId)
            .putExtra("groupName", groupName)
            .putExtra("serverGroupChat", true)

    private fun openGroupScreen(target: Class<*>) = startActivity(groupIntent(target))

    private fun loadGroup() {
        ServerChatsApi.getGroupsList(
            onSuccess = { items ->
                val item = items.firstOrNull { it.id == groupId } ?: return@getGroupsList
                runOnUiThread {
                    groupName = item.name
                    // A blank server URL becomes null, so no image load is attempted and
                    // saveSettings sends null.
                    avatarUrl = item.avatarUrl.ifBlank { null }
                    binding.groupSettingsTitleTv.text = item.name
                    binding.groupDescriptionEt.setText(item.description)
                    binding.groupRulesEt.setText(item.rules)
                    if (avatarUrl != null) Glide.with(this).load(avatarUrl).into(binding.groupAvatarIv)
                }
            },
            onError = ::toast
        )
    }

    /** Who may write and send media: the permissions of the default "member" role. */
    private fun loadMemberRole() {
        ServerChatsApi.getGroupRoles(
            groupId,
            { result ->
                val role = result.roles.firstOrNull { it.id == "member" } ?: return@getGroupRoles
                runOnUiThread {
                    memberRole = role
                    // Radio state mirrors the flags: canWrite true checks "all", false checks
                    // "admins only"; media follows the same rule.
                    binding.groupWriteRg.check(if (role.canWrite) R.id.group_write_all_rb else R.id.group_write_admins_rb)
                    binding.groupMediaRg.check(if (role.canMedia) R.id.group_media_all_rb else R.id.group_media_admins_rb)
                }
            },
            ::toast
        )
    }

    private fun showRenameDialog() {
        val rename = DialogGroupRenameBinding.inflate(layoutInflater)
        val dialog = Dialog(this).apply { setContentView(rename.root) }
        rename.groupRenameInput.setText(groupName)
        rename.groupRenameCancelBtn.setOnClickListener { dialog.dismiss() }
        rename.groupRenameSaveBtn.setOnClickListener {
            val name = rename.groupRenameInput.text?.toString()?.trim().orEmpty()
            // Names shorter than 2 characters after trimming are rejected and the dialog stays
            // open; for example, " a " trims to "a" and fails.
            if (name.length < 2) {
                rename.groupRenameInput.error = getString(R.string.groups_name_too_short)
                return@setOnClickListener
            }
            dialog.dismiss()
            groupName = name
            binding.groupSettingsTitleTv.text = name
            // A rename saves everything, including unsaved edits to description, rules and local
            // settings.
            saveSettings()
        }
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    private fun uploadAvatar(uri: Uri) {
        Toast.makeText(this, R.string.photo_uploading, Toast.LENGTH_SHORT).show()
        // Uploads with the unsigned preset into the groups folder; start, progress and reschedule
        // events are ignored.
        MediaManager.get()
            .upload(uri)
            .option("folder", "vibechat/groups")
            .unsigned(CLOUDINARY_UPLOAD_PRESET)
            .callback(object : UploadCallback {
                override fun onStart(requestId: String?) {}
                override fun onProgress(requestId: String?, bytes: Long, totalBytes: Long) {}
                override fun onSuccess(requestId: String?, resultData: Map<*, *>?) {
                    // A result without secure_url ends silently, leaving the old avatar in place.
                    val url = resultData?.get("secure_url")?.toString() ?: return
                    runOnUiThread {
                        avatarUrl = url
                        Glide.with(this@GroupSettingsActivity).load(url).into(binding.groupAvatarIv)
                        // The new URL is sent to the server at once, without waiting for the Save
                        // button.
                        saveSettings()
                    }
                }
                override fun onError(requestId: String?, error: ErrorInfo?) {
                    runOnUiThread {
                        Toast.makeText(this@GroupSettingsActivity, R.string.photo_upload_failed, Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onReschedule(requestId: String?, error: ErrorInfo?) {}
            })
            .dispatch(this)
    }

    private fun saveSettings() {
        // Local choices are written before the server call, so they are stored whatever the server
        // replies.
        saveLocalSettings()
        ServerChatsApi.updateGroupSettings(
            groupId = groupId,
            name = groupName,
            description = binding.groupDescriptionEt.text?.toString().orEmpty(),
            rules = binding.groupRulesEt.text?.toString().orEmpty(),
            avatarUrl = avatarUrl,
            onSuccess = { runOnUiThread { Toast.makeText(this, R.string.group_settings_saved, Toast.LENGTH_SHORT).show() } },
            onError = ::toast
        )
        val role = memberRole ?: return
        // Only the "admins" button turns a right off, so having neither button checked counts as
        // allowed.
        val canWrite = binding.groupWriteRg.checkedRadioButtonId != R.id.group_write_admins_rb
        val canMedia = binding.groupMediaRg.checkedRadioButtonId != R.id.group_media_admins_rb
        // Unchanged rights skip the role call. For example, with canWrite and canMedia both true,
        // checking admins-only for writing makes canWrite false; a copy with that flag is sent,
        // and on success memberRole takes the copy so the next save does not send it again.
        if (canWrite == role.canWrite && canMedia == role.canMedia) return
        val updated = role.copy(canWrite = canWrite, canMedia = canMedia)
        ServerChatsApi.saveGroupRole(groupId, updated, { memberRole = updated }, ::toast)
    }

    // Notification, quiet-hours and auto-moderation choices are kept on the device, per group
    private fun loadLocalSettings() {
        // Defaults when nothing is stored: mute off, preview and vibration on, default sound,
        // quiet hours off at the field defaults, and auto-moderation off with no words.
        val p = prefs()
        binding.groupNotificationsMuteSwitch.isChecked = p.getBoolean("mute", false)
        muteUntil = p.getLong("mute_until", 0L)
        binding.groupNotificationsPreviewSwitch.isChecked = p.getBoolean("preview", true)
        binding.groupNotificationsVibrationSwitch.isChecked = p.getBoolean("vibration", true)
        binding.groupNotificationsRg.check(
            when (p.getString("sound", "default")) {
                "soft" -> R.id.group_sound_soft_rb
                "loud" -> R.id.group_sound_loud_rb
                else -> R.id.group_sound_default_rb
            }
        )
        binding.groupQuietSwitch.isChecked = p.getBoolean("quiet", false)
        quietStartMin = p.getInt("quiet_start", quietStartMin)
        quietEndMin = p.getInt("quiet_end", quietEndMin)
        binding.groupAutoModSwitch.isChecked = p.getBoolean("auto_mod", false)
        binding.groupAutoModWordsEt.setText(p.getString("auto_mod_words", ""))
        // The click listeners are wired here alongside the values the buttons display.
        binding.groupNotificationsMuteUntilBtn.setOnClickListener { showMuteUntilPicker() }
        binding.groupQuietStartBtn.setOnClickListener { showQuietTimePicker(true) }
        binding.groupQuietEndBtn.setOnClickListener { showQuietTimePicker(false) }
        binding.groupQuietPresetBtn.setOnClickListener {
            // The preset restores 23:00 to 07:00 and turns quiet hours on; like every local
            // change, it is stored only when saveSettings runs.
            quietStartMin = 23 * 60
            quietEndMin = 7 * 60
            binding.groupQuietSwitch.isChecked = true
            updateQuietButtons()
        }
        updateQuietButtons()
        updateMuteUntilButton()
    }

    private fun saveLocalSettings() {
        prefs().edit()
            .putBoolean("mute", binding.groupNotificationsMuteSwitch.isChecked)
            .putLong("mute_until", muteUntil)
            .putBoolean("preview", binding.groupNotificationsPreviewSwitch.isChecked)
            .putBoolean("vibration", binding.groupNotificationsVibrationSwitch.isChecked)
            .putString(
                "sound",
                when (binding.groupNotificationsRg.checkedRadioButtonId) {
                    // Any other checked id, or none, is stored as "default", matching the fallback
                    // used when loading.
                    R.id.group_sound_soft_rb -> "soft"
                    R.id.group_sound_loud_rb -> "loud"
                    else -> "default"
                }
            )
            .putBoolean("quiet", binding.groupQuietSwitch.isChecked)
            .putInt("quiet_start", quietStartMin)
            .putInt("quiet_end", quietEndMin)
            .putBoolean("auto_mod", binding.groupAutoModSwitch.isChecked)
            .putString("auto_mod_words", binding.groupAutoModWordsEt.text?.toString()?.trim().orEmpty())
            .apply()
    }

    private fun showQuietTimePicker(isStart: Boolean) {
        val current = if (isStart) quietStartMin else quietEndMin
        VibeDialogStyler.showCustomTimePicker(
            this,
            getString(if (isStart) R.string.group_quiet_start else R.string.group_quiet_end),
            current / 60,
            current % 60,
            getString(R.string.settings_quiet_picker_subtitle)
        ) { hour, minute ->
            if (isStart) quietStartMin = hour * 60 + minute else quietEndMin = hour * 60 + minute
            updateQuietButtons()
        }
    }

    // Muted until the picked time comes round next (today or tomorrow)
    private fun showMuteUntilPicker() {
        // Captured once when the picker opens; the rollover check below compares against this
        // moment, not the moment of the pick.
        val now = Calendar.getInstance()
        VibeDialogStyler.showCustomTimePicker(
            this,
            getString(R.string.lbl_group_notifications_mute_until_btn),
            now.get(Calendar.HOUR_OF_DAY),
            now.get(Calendar.MINUTE)
        ) { hour, minute ->
            val until = (now.clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                // Seconds are zeroed but milliseconds are kept from now. Opened at 22:30:15,
                // picking 07:00 or 22:30 gives tomorrow, while picking 23:00 gives today at 23:00.
                if (!after(now)) add(Calendar.DAY_OF_MONTH, 1)
            }
            muteUntil = until.timeInMillis
            updateMuteUntilButton()
        }
    }

    private fun updateMuteUntilButton() {
        // The end time shows only while it lies in the future; once it passes, the plain label
        // returns even though muteUntil stays stored.
        binding.groupNotificationsMuteUntilBtn.text = if (muteUntil > System.currentTimeMillis()) {
            getString(R.string.group_notifications_muted_until, SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(muteUntil)))
        } else {
            getString(R.string.lbl_group_notifications_mute_until_btn)
        }
    }

    private fun updateQuietButtons() {
        binding.groupQuietStartBtn.text = "${getString(R.string.group_quiet_start)} ${formatMinutes(quietStartMin)}"
        binding.groupQuietEndBtn.text = "${getString(R.string.group_quiet_end)} ${formatMinutes(quietEndMin)}"
    }

    /**
     * Locale.ROOT keeps the digits ASCII whatever the device locale; for example, 420 formats as
     * "07:00".
     */
    private fun formatMinutes(value: Int): String = String.format(Locale.ROOT, "%02d:%02d", value / 60, value % 60)

    private fun toast(message: String) {
        runOnUiThread {
            // Blank error text falls back to the generic error string, and runOnUiThread lets
            // callbacks from any thread call this.
            Toast.makeText(this, message.ifBlank { getString(R.string.error_generic) }, Toast.LENGTH_SHORT).show()
        }
    }
}
