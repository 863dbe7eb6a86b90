/*
 * Shows an admin-only diagnostics screen: device and app version details, the local last-crash
 * text and log preview, and a list of log reports fetched from the server through ServerChatsApi.
 * The flow is onCreate to bindContent to loadServerReports, which stores the full list in
 * allServerReports; applyReportFilters then narrows it by status chip and search text and rebuilds
 * the cards with buildServerCard. Card buttons change the report's status on the server and then
 * reload the whole list. Saving a log passes its text through the pending export fields to the
 * document-creation launcher.
 */
package com.example.vibechat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.chats.ServerChatsApi.AdminLogReportItem
import com.example.vibechat.databinding.ActivityAdminLogsBinding
import java.util.Locale

class AdminLogsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminLogsBinding
    /**
     * Set by saveLogAsDocument just before the save picker is launched, and read and cleared by
     * the launcher's result callback.
     */
    private var pendingExportName: String? = null
    private var pendingExportText: String? = null
    /**
     * The full list from the last successful fetch; filtering never changes it, so switching chips
     * or clearing the search can restore every report without another request.
     */
    private var allServerReports: List<AdminLogReportItem> = emptyList()
    /**
     * Expected to be "all", "new", "viewed" or "archived"; any other value behaves like "all" in
     * applyReportFilters.
     */
    private var currentFilter: String = "all"
    private var currentQuery: String = ""

    private val saveLogLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("text/plain")
    ) { uri ->
        val fileName = pendingExportName
        val content = pendingExportText
        // Both fields are cleared before the result is checked, so a cancelled picker (null uri)
        // cannot leave old text behind for a later save.
        pendingExportName = null
        pendingExportText = null
        if (uri == null || content == null) {
            return@registerForActivityResult
        }
        try {
            // use closes the stream even if the write throws, and the text is written as UTF-8
            // bytes.
            contentResolver.openOutputStream(uri)?.use { stream ->
                stream.write(content.toByteArray(Charsets.UTF_8))
            }
            Toast.makeText(this, R.string.admin_logs_saved, Toast.LENGTH_SHORT).show()
        } catch (_: Exception) {
            Toast.makeText(this, R.string.settings_send_logs_failed, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-admins are sent away before the binding is inflated or any listener is set, so
        // nothing else in the class runs for them.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }
        binding = ActivityAdminLogsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.refreshBtn.setOnClickListener { bindContent() }
        binding.shareLogsBtn.setOnClickListener { shareLogs() }
        binding.openSettingsBtn.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        binding.copyCrashBtn.setOnClickListener { copyCrash() }
        binding.filterAllTv.setOnClickListener { setFilter("all") }
        binding.filterNewTv.setOnClickListener { setFilter("new") }
        binding.filterViewedTv.setOnClickListener { setFilter("viewed") }
        binding.filterArchivedTv.setOnClickListener { setFilter("archived") }
        binding.searchBtn.setOnClickListener {
            // The TextWatcher below already keeps currentQuery in step with the field, so this
            // button reapplies the same query.
            currentQuery = binding.searchEt.text?.toString().orEmpty()
            applyReportFilters()
        }
        binding.resetFiltersBtn.setOnClickListener {
            currentFilter = "all"
            currentQuery = ""
            // Clearing the field fires afterTextChanged, which also resets the query and reapplies
            // the filters before the explicit calls below.
            binding.searchEt.setText("")
            updateFilterSelection()
            applyReportFilters()
        }
        binding.searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                currentQuery = s?.toString().orEmpty()
                applyReportFilters()
            }
        })
        // Marks the "all" chip before any data arrives; the list stays empty until the server
        // fetch finishes.
        updateFilterSelection()
        bindContent()
    }

    private fun bindContent() {
        // Trimming means a crash file that holds only whitespace counts as no crash.
        val crash = AppLogUtils.readLastCrash(this).trim()
        val preview = AppLogUtils.readLogPreview(this).trim()

        binding.deviceValueTv.text = getString(
            R.string.admin_logs_device_value,
            Build.MANUFACTURER,
            Build.MODEL,
            Build.VERSION.RELEASE
        )

        binding.versionValueTv.text = try {
            // versionName can be null, and a lookup failure throws; both cases show "unknown".
            packageManager.getPackageInfo(packageName, 0).versionName ?: "unknown"
        } catch (_: Exception) {
            "unknown"
        }

        // On each refresh the server section resets to the pending text until loadServerReports
        // replaces it.
        binding.serverStateTv.text = getString(R.string.admin_logs_server_pending)
        binding.serverHintTv.text = getString(R.string.admin_logs_server_pending_hint)

        if (crash.isBlank()) {
            binding.crashStateTv.text = getString(R.string.admin_logs_crash_none)
            binding.crashPreviewTv.text = getString(R.string.admin_logs_crash_none_hint)
        } else {
            binding.crashStateTv.text = getString(R.string.admin_logs_crash_found)
            // The crash preview is capped at 1200 characters and the log preview at 2200;
            // copyCrash copies the full crash text.
            binding.crashPreviewTv.text = crash.take(1200)
        }

        binding.logPreviewTv.text = if (preview.isBlank()) {
            getString(R.string.admin_logs_preview_empty)
        } else {
            preview.take(2200)
        }

        // The server fetch runs last and asynchronously, so the local sections are already filled
        // while it loads.
        loadServerReports()
    }

    private fun loadServerReports() {
        // Old cards and the empty label are cleared while the spinner shows.
        binding.serverLoadingPb.visibility = View.VISIBLE
        binding.serverReportsContainer.removeAllViews()
        binding.serverReportsEmptyTv.visibility = View.GONE

        ServerChatsApi.getAdminLogReports(
            onSuccess = { reports ->
                runOnUiThread {
                    binding.serverLoadingPb.visibility = View.GONE
                    allServerReports = reports
                    if (reports.isEmpty()) {
                        binding.serverStateTv.text = getString(R.string.admin_logs_server_pending)
                        binding.serverHintTv.text = getString(R.string.admin_logs_server_pending_hint)
                        binding.serverReportsEmptyTv.visibility = View.VISIBLE
                        binding.serverReportsEmptyTv.text = getString(R.string.admin_logs_server_empty)
                    } else {
                        // A blank status counts as new, and the comparison ignores case. For
                        // example, statuses "", "NEW" and "viewed" give newCount 2, which matches
                        // how applyReportFilters treats them.
                        val newCount = reports.count { it.status.trim().ifBlank { "new" }.equals("new", true) }
                        binding.serverStateTv.text = getString(
                            R.string.admin_logs_server_ready,
                            reports.size,
                            newCount
                        )
                        binding.serverHintTv.text = getString(R.string.admin_logs_server_ready_hint)
                    }
                    // Rendering goes through the current chip and query, so a filter picked before
                    // the data arrived still applies.
                    applyReportFilters()
                }
            },
            onError = { error ->
                runOnUiThread {
                    binding.serverLoadingPb.visibility = View.GONE
                    // The list is emptied on error so that later chip or search changes show the
                    // empty text instead of stale cards.
                    allServerReports = emptyList()
                    binding.serverReportsEmptyTv.visibility = View.VISIBLE
                    binding.serverStateTv.text = getString(R.string.admin_logs_server_failed)
                    binding.serverHintTv.text = error.ifBlank { getString(R.string.something_went_wrong) }
                    binding.serverReportsContainer.removeAllViews()
                }
            }
        )
    }

    private fun setFilter(filter: String) {
        // Tapping the chip that is already selected does nothing.
        if (currentFilter == filter) return
        currentFilter = filter
        updateFilterSelection()
        applyReportFilters()
    }

    private fun updateFilterSelection() {
        binding.filterAllTv.isSelected = currentFilter == "all"
        binding.filterNewTv.isSelected = currentFilter == "new"
        binding.filterViewedTv.isSelected = currentFilter == "viewed"
        binding.filterArchivedTv.isSelected = currentFilter == "archived"
    }

    private fun applyReportFilters() {
        // The query and the haystack are both lowercased with Locale.ROOT, so the search ignores
        // case the same way whatever the device locale.
        val query = currentQuery.trim().lowercase(Locale.ROOT)
        val filtered = allServerReports.filter { report ->
            // A report without a status counts as new
            val normalizedStatus = report.status.trim().lowercase(Locale.ROOT).ifBlank { "new" }
            val matchesFilter = when (currentFilter) {
                "new" -> normalizedStatus == "new"
                "viewed" -> normalizedStatus == "viewed"
                "archived" -> normalizedStatus == "archived"
                else -> true
            }
            if (!matchesFilter) return@filter false
            // An empty or whitespace-only query matches every report that passed the status check.
            if (query.isBlank()) return@filter true
            val haystack = buildString {
                append(report.userEmail)
                append(' ')
                append(report.appVersion)
                append(' ')
                append(report.deviceInfo)
                append(' ')
                append(report.androidVersion)
                append(' ')
                append(report.logText)
            }.lowercase(Locale.ROOT)
            haystack.contains(query)
        }

        binding.serverReportsContainer.removeAllViews()
        // The empty label tells "no reports at all" apart from "reports exist but none match".
        if (filtered.isEmpty()) {
            binding.serverReportsEmptyTv.visibility = View.VISIBLE
            binding.serverReportsEmptyTv.text =
                if (allServerReports.isEmpty()) {
                    getString(R.string.admin_logs_server_empty)
                } else {
                    getString(R.string.admin_logs_filtered_empty)
                }
            return
        }

        binding.serverReportsEmptyTv.visibility = View.GONE
        filtered.forEach { report ->
            binding.serverReportsContainer.addView(buildServerCard(report))
        }
    }

    private fun buildServerCard(report: AdminLogReportItem): View {
        // The card is inflated against the container to get its layout params but is not attached;
        // applyReportFilters adds it.
        val card = LayoutInflater.from(this).inflate(
            R.layout.item_admin_log_report,
            binding.serverReportsContainer,
            false
        )
        card.findViewById<TextView>(R.id.report_email_tv).text = report.userEmail
        card.findViewById<TextView>(R.id.report_meta_tv).text = getString(
            R.string.admin_logs_report_meta,
            report.appVersion.ifBlank { "—" },
            report.deviceInfo.ifBlank { "—" },
            ChatMessageUtils.formatAdminDate(report.createdAt)
        )
        // The raw status is shown here, so a blank status appears blank even though filtering
        // treats it as new.
        card.findViewById<TextView>(R.id.report_status_tv).text =
            getString(R.string.admin_logs_report_status, report.status)

        // The preview is cut to 280 characters; a blank or whitespace-only log falls back to the
        // placeholder.
        val preview = report.logText.take(280).ifBlank {
            getString(R.string.admin_logs_preview_empty)
        }
        card.findViewById<TextView>(R.id.report_preview_tv).text = preview

        val openBtn = card.findViewById<TextView>(R.id.report_open_btn)
        val archiveBtn = card.findViewById<TextView>(R.id.report_archive_btn)

        openBtn.setOnClickListener {
            // archive = false changes the report's status on the server when it is opened. The
            // dialog uses the report captured when this card was built, so its status line shows
            // the value from before this update.
            ServerChatsApi.updateAdminLogReportStatus(
                reportId = report.id,
                archive = false,
                onSuccess = {
                    runOnUiThread {
                        // The dialog opens only after the server call succeeds; on error, only a
                        // toast appears and the log is not shown. The list is then refetched so
                        // the cards and counts reflect the new status.
                        showLogDialog(report)
                        loadServerReports()
                    }
                },
                onError = { error ->
                    runOnUiThread {
                        Toast.makeText(
                            this,
                            error.ifBlank { getString(R.string.something_went_wrong) },
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
        }

        archiveBtn.setOnClickListener {
            ServerChatsApi.updateAdminLogReportStatus(
                reportId = report.id,
                archive = true,
                onSuccess = {
                    runOnUiThread {
                        Toast.makeText(this, R.string.admin_logs_archived, Toast.LENGTH_SHORT).show()
                        // The whole list is reloaded instead of removing this card locally, so the
                        // counts and filters follow the server's state.
                        loadServerReports()
                    }
                },
                onError = { error ->
                    runOnUiThread {
                        Toast.makeText(
                            this,
                            error.ifBlank { getString(R.string.something_went_wrong) },
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
        }
        return card
    }

    private fun showLogDialog(report: AdminLogReportItem) {
        // A null parent is used because the AlertDialog provides the container through setView.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_admin_log_view, null)
        val title = dialogView.findViewById<TextView>(R.id.dialog_title_tv)
        val body = dialogView.findViewById<TextView>(R.id.dialog_body_tv)
        val saveBtn = dialogView.findViewById<TextView>(R.id.dialog_save_btn)
        val shareBtn = dialogView.findViewById<TextView>(R.id.dialog_share_btn)
        val closeBtn = dialogView.findViewById<TextView>(R.id.dialog_close_btn)

        title.text = report.userEmail
        // The same built text is what Save and Share export, so the exported file includes the
        // status, meta and Android version header lines above the log.
        val content = buildString {
            append(getString(R.string.admin_logs_report_status, report.status))
            append('\n')
            append(
                getString(
                    R.string.admin_logs_report_meta,
                    report.appVersion.ifBlank { "—" },
                    report.deviceInfo.ifBlank { "—" },
                    ChatMessageUtils.formatAdminDate(report.createdAt)
                )
            )
            append('\n')
            if (report.androidVersion.isNotBlank()) {
                append(report.androidVersion)
                append('\n')
            }
            append('\n')
            append(report.logText.ifBlank { getString(R.string.admin_logs_preview_empty) })
        }
        body.text = content

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()
        // The transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        saveBtn.setOnClickListener { saveLogAsDocument(report.userEmail, content) }
        shareBtn.setOnClickListener { shareLogDocument(report.userEmail, content) }
        closeBtn.setOnClickListener { dialog.dismiss() }

        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    private fun saveLogAsDocument(userEmail: String, logContent: String) {
        val safeName = userEmail.replace("@", "_").replace(Regex("[^A-Za-z0-9_.-]"), "_")
        val fileName = "vibechat_log_$safeName.txt"
        pendingExportName = fileName
        pendingExportText = logContent
        // The name is only a suggestion in the system picker; the callback writes
        // pendingExportText to whatever location the user picks.
        saveLogLauncher.launch(fileName)
    }

    private fun shareLogDocument(userEmail: String, logContent: String) {
        try {
            val safeName = userEmail.replace("@", "_").replace(Regex("[^A-Za-z0-9_.-]"), "_")
            val file = AppLogUtils.createTempLogFile(this, "vibechat_log_$safeName.txt", logContent)
            // getUriForFile throws if no FileProvider with this authority covers the temp file;
            // that case, like any other failure here, ends in the failure toast.
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_send_logs_subject))
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(intent, getString(R.string.admin_logs_share_file)))
        } catch (_: Exception) {
            Toast.makeText(this, R.string.settings_send_logs_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun copyCrash() {
        // The crash is read again from storage, so the full text is copied rather than the
        // 1200-character preview on screen.
        val crash = AppLogUtils.readLastCrash(this).trim()
        if (crash.isBlank()) {
            Toast.makeText(this, R.string.admin_logs_crash_none, Toast.LENGTH_SHORT).show()
            return
        }
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("VibeChat crash", crash)
        cm.setPrimaryClip(clip)
        Toast.makeText(this, R.string.admin_logs_copied, Toast.LENGTH_SHORT).show()
    }

    private fun shareLogs() {
        try {
            // The generated log file is attached as a stream along with a subject and body text.
            // Any failure in building the file, the URI or the chooser shows the failure toast.
            val file = AppLogUtils.createLogFile(this)
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_send_logs_subject))
                putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_send_logs_body))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(intent, getString(R.string.settings_send_logs_title)))
        } catch (_: Exception) {
            Toast.makeText(this, R.string.settings_send_logs_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
