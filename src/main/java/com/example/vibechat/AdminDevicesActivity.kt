/*
 * Admin screen that shows the current device's own fingerprint and ban state beside a searchable
 * server list of devices. Each listed device can be blocked, unbanned or have its history deleted.
 * onCreate first fills the own-device card from DeviceFingerprintPayload, then loadAll runs the
 * ban check and the device query side by side. Every row action ends in done or showError, and
 * done reloads both parts so the row status and the own state reflect the change. Callbacks from
 * the server and the ban checker update views only through runOnUiThread.
 */
package com.example.vibechat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityAdminDevicesBinding
import com.example.vibechat.databinding.DialogAdminRequestReplyBinding
import com.example.vibechat.databinding.ItemAdminDeviceBinding

class AdminDevicesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminDevicesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same early exit as the other admin screens: binding stays unset for non-admins, so
        // nothing after this line may run.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }
        binding = ActivityAdminDevicesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.refreshBtn.setOnClickListener { loadAll() }
        binding.serverSearchBtn.setOnClickListener { loadDevices() }
        binding.openAttemptsBtn.setOnClickListener {
            startActivity(Intent(this, AdminDeviceAttemptsActivity::class.java))
        }
        // The copy buttons copy whatever the value views show, so a blank hash copies the "—"
        // placeholder.
        binding.copyTokenBtn.setOnClickListener { copy(binding.deviceTokenValueTv.text.toString()) }
        binding.copyAndroidHashBtn.setOnClickListener { copy(binding.androidHashValueTv.text.toString()) }
        bindOwnDevice()
        loadAll()
    }

    private fun bindOwnDevice() {
        val payload = DeviceFingerprintPayload.create(this)
        binding.deviceSummaryTv.text = getString(
            R.string.admin_devices_summary,
            payload.optString("manufacturer"),
            payload.optString("model"),
            payload.optString("androidVersion")
        )
        // A blank app version or hash shows "—", while the token is shown as it is.
        binding.appVersionValueTv.text = payload.optString("appVersion").ifBlank { "—" }
        binding.deviceTokenValueTv.text = payload.optString("deviceToken")
        binding.androidHashValueTv.text = payload.optString("androidIdHash").ifBlank { "—" }
    }

    private fun loadAll() {
        // The two calls are independent and update separate views, so their answers may arrive in
        // any order.
        checkOwnBlockState()
        loadDevices()
    }

    /**
     * There are three outcomes. Blocked shows the reason (empty when null), allowed clears the
     * hint, and an error changes only the state text and leaves the previous hint in place.
     */
    private fun checkOwnBlockState() {
        DeviceBanChecker.checkCurrentDevice(
            this,
            onBlocked = { reason ->
                runOnUiThread {
                    binding.blockStateTv.text = getString(R.string.admin_devices_self_blocked)
                    binding.blockHintTv.text = reason.orEmpty()
                }
            },
            onAllowed = {
                runOnUiThread {
                    binding.blockStateTv.text = getString(R.string.admin_devices_self_allowed)
                    binding.blockHintTv.text = ""
                }
            },
            onError = {
                runOnUiThread { binding.blockStateTv.text = getString(R.string.admin_devices_self_unknown) }
            }
        )
    }

    private fun loadDevices() {
        // While the query runs, the spinner shows and the state reads loading. On error the old
        // rows stay and the message goes into the hint view.
        binding.serverLoadingPb.visibility = View.VISIBLE
        binding.serverDevicesEmptyTv.visibility = View.GONE
        binding.serverStateTv.text = getString(R.string.admin_loading)
        ServerChatsApi.getAdminDevices(
            query = binding.serverSearchEt.text?.toString()?.trim().orEmpty(),
            onSuccess = { devices ->
                runOnUiThread {
                    binding.serverLoadingPb.visibility = View.GONE
                    // Success rebuilds the list from scratch and clears any earlier error hint.
                    binding.serverDevicesContainer.removeAllViews()
                    binding.serverStateTv.text = getString(R.string.admin_found_count, devices.size)
                    binding.serverHintTv.text = ""
                    if (devices.isEmpty()) {
                        binding.serverDevicesEmptyTv.visibility = View.VISIBLE
                        binding.serverDevicesEmptyTv.text = getString(R.string.admin_devices_empty)
                    }
                    devices.forEach { binding.serverDevicesContainer.addView(buildDeviceRow(it)) }
                }
            },
            onError = { error ->
                runOnUiThread {
                    binding.serverLoadingPb.visibility = View.GONE
                    binding.serverStateTv.text = getString(R.string.something_went_wrong)
                    binding.serverHintTv.text = error.ifBlank { getString(R.string.something_went_wrong) }
                }
            }
        )
    }

    private fun buildDeviceRow(item: ServerChatsApi.AdminDeviceItem): View {
        val row = ItemAdminDeviceBinding.inflate(LayoutInflater.from(this), binding.serverDevicesContainer, false)
        // The status check ignores case, so "Blocked" also counts, and any other value, including
        // blank, is treated as normal. The flag is fixed when the row is built and changes only on
        // a reload.
        val blocked = item.deviceStatus.equals("blocked", ignoreCase = true)
        row.deviceEmailTv.text = item.userEmail.ifBlank { "—" }
        row.deviceMetaTv.text = getString(
            R.string.admin_devices_meta,
            item.manufacturer,
            item.model,
            item.androidVersion,
            item.appVersion.ifBlank { "—" },
            item.usageCount
        )
        row.deviceLinkedEmailsTv.text = getString(R.string.admin_devices_linked, item.linkedEmails.ifBlank { "—" })
        row.deviceStatusTv.text =
            getString(if (blocked) R.string.admin_devices_status_blocked else R.string.admin_devices_status_normal)
        // The ban reason view is hidden when the reason is null or blank.
        row.deviceBanReasonTv.visibility = if (item.deviceBanReason.isNullOrBlank()) View.GONE else View.VISIBLE
        row.deviceBanReasonTv.text = item.deviceBanReason.orEmpty()
        row.deviceToggleBtn.text = getString(if (blocked) R.string.admin_devices_unban else R.string.admin_devices_block)
        row.deviceToggleBtn.setOnClickListener {
            // Unbanning happens at once, while blocking first asks for a reason. Both pass
            // ::showError, which posts to the UI thread itself.
            if (blocked) {
                ServerChatsApi.unbanAdminDevice(
                    item.deviceToken, item.androidIdHash,
                    onSuccess = { done(R.string.admin_devices_unbanned_done) },
                    onError = ::showError
                )
            } else {
                askBlockReason { reason ->
                    ServerChatsApi.blockAdminDevice(
                        item.deviceToken, item.androidIdHash, reason,
                        onSuccess = { done(R.string.admin_devices_blocked_done) },
                        onError = ::showError
                    )
                }
            }
        }
        row.deviceClearBtn.setOnClickListener {
            // Deleting history needs confirmation. The message names the device by its token, or
            // by its Android ID hash when the token is blank.
            ChatDialogUtils.showDangerConfirmDialog(
                activity = this,
                title = getString(R.string.admin_devices_clear_title),
                message = getString(R.string.admin_devices_clear_message, item.deviceToken.ifBlank { item.androidIdHash }),
                confirmLabel = getString(R.string.delete),
                onConfirm = {
                    ServerChatsApi.deleteAdminDeviceHistory(
                        item.deviceToken, item.androidIdHash,
                        onSuccess = { done(R.string.admin_devices_cleared_done) },
                        onError = ::showError
                    )
                }
            )
        }
        return row.root
    }

    /**
     * Submit passes the trimmed input, which may be empty, and then dismisses the dialog; cancel
     * dismisses without calling onSubmit. The transparent window background replaces the default
     * dialog background, and styling is applied after show().
     */
    private fun askBlockReason(onSubmit: (String) -> Unit) {
        val dialogBinding = DialogAdminRequestReplyBinding.inflate(LayoutInflater.from(this))
        dialogBinding.dialogTitleTv.text = getString(R.string.admin_devices_block_title)
        dialogBinding.dialogInputEt.hint = getString(R.string.admin_reason_hint)
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogBinding.dialogCancelBtn.setOnClickListener { dialog.dismiss() }
        dialogBinding.dialogSubmitBtn.setOnClickListener {
            onSubmit(dialogBinding.dialogInputEt.text?.toString()?.trim().orEmpty())
            dialog.dismiss()
        }
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    /**
     * Shows the success toast and reloads both the own-device state and the device list, so the
     * changed row is rebuilt with its new status.
     */
    private fun done(messageRes: Int) {
        runOnUiThread {
            Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
            loadAll()
        }
    }

    private fun showError(error: String) {
        runOnUiThread {
            Toast.makeText(this, error.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_SHORT).show()
        }
    }

    private fun copy(text: String) {
        // If the clipboard service is missing or of another type, nothing is copied and no toast
        // shows.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("device", text))
        Toast.makeText(this, R.string.admin_copied, Toast.LENGTH_SHORT).show()
    }
}
