/*
 * Hosts the app's settings screen, which reads and writes every option in one private preferences
 * file. onCreate loads stored values into switches and summary rows, then attaches listeners that
 * write each change straight back with apply(). Pickers are built as dialogs at runtime (composer
 * size, highlight colour, quiet hours), or launched as a system activity (call ringtone), and each
 * refreshes its summary row after saving. The quiet-hour times also live in two fields so the time
 * picker and preset can show and edit them without re-reading preferences. Log sharing tries a
 * server upload first and falls back to a file share.
 */
package com.example.vibechat

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.GradientDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.content.IntentCompat
import com.bumptech.glide.Glide
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivitySettingsBinding
import java.util.Locale

class SettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingsBinding
    private lateinit var prefs: SharedPreferences
    /**
     * Quiet-hours start and end as minutes since midnight, mirrored in preferences. The default 23
     * * 60 = 1380 formats as 23:00 and 7 * 60 = 420 as 07:00; onCreate overwrites both with stored
     * values.
     */
    private var quietStartMin: Int = 23 * 60
    private var quietEndMin: Int = 7 * 60

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the Activity Result API requires. showRingtonePicker launches it.
     */
    private val ringtonePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        // A cancelled picker, or a result with no picked URI, returns early so the stored ringtone
        // stays unchanged.
        val selected = result.data?.let {
            IntentCompat.getParcelableExtra(it, RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri::class.java)
        } ?: return@registerForActivityResult

        // Stored as a string; resolveCallRingtoneUri parses it back and falls back to the system
        // default ringtone.
        prefs.edit().putString(KEY_CALL_RINGTONE_URI, selected.toString()).apply()
        updateRingtoneSummary()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        // Writes the modern chat style on every creation of this screen, whatever was stored
        // before.
        prefs.edit().putString(KEY_CHAT_STYLE, CHAT_STYLE_MODERN).apply()

        AppStyleHelper.applySettingsStyle(this, binding)

        binding.backBtn.setOnClickListener { finish() }

        // Switch states are set before any listener is attached, so loading stored values does not
        // trigger a save.
        binding.soundSwitch.isChecked = prefs.getBoolean(KEY_SOUND_NOTIFICATIONS, true)
        binding.vibrationSwitch.isChecked = prefs.getBoolean(KEY_VIBRATION_NOTIFICATIONS, true)
        binding.mediaSwitch.isChecked = prefs.getBoolean(KEY_AUTO_DOWNLOAD_MEDIA, true)
        quietStartMin = prefs.getInt(KEY_GLOBAL_QUIET_START, 23 * 60)
        quietEndMin = prefs.getInt(KEY_GLOBAL_QUIET_END, 7 * 60)
        binding.globalQuietSwitch.isChecked = prefs.getBoolean(KEY_GLOBAL_QUIET_ENABLED, false)
        updateQuietButtons()

        // One listener for three switches: toggling any of them re-saves the current state of all
        // three in a single edit.
        val saveListener = android.widget.CompoundButton.OnCheckedChangeListener { _, _ ->
            prefs.edit()
                .putBoolean(KEY_SOUND_NOTIFICATIONS, binding.soundSwitch.isChecked)
                .putBoolean(KEY_VIBRATION_NOTIFICATIONS, binding.vibrationSwitch.isChecked)
                .putBoolean(KEY_AUTO_DOWNLOAD_MEDIA, binding.mediaSwitch.isChecked)
                .apply()
        }
        binding.soundSwitch.setOnCheckedChangeListener(saveListener)
        binding.vibrationSwitch.setOnCheckedChangeListener(saveListener)
        binding.mediaSwitch.setOnCheckedChangeListener(saveListener)
        // Only the enabled flag is saved here; the times are saved by the picker and preset.
        binding.globalQuietSwitch.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean(KEY_GLOBAL_QUIET_ENABLED, isChecked).apply()
        }
        binding.globalQuietStartBtn.setOnClickListener { showQuietTimePicker(true) }
        binding.globalQuietEndBtn.setOnClickListener { showQuietTimePicker(false) }
        binding.globalQuietPresetBtn.setOnClickListener { applyNightPreset() }

        updateComposerSizeSummary()
        binding.composerSizeRow.setOnClickListener { showComposerSizePicker() }

        updateSelectionHighlightSummary()
        binding.selectionHighlightRow.setOnClickListener { showSelectionHighlightPicker() }

        updateRingtoneSummary()
        binding.ringtoneRow.setOnClickListener { showRingtonePicker() }

        binding.clearGifCacheBtn.setOnClickListener {
            // Glide requires clearDiskCache off the main thread and clearMemory on it, so the disk
            // clear runs on a new thread. The toast shows right away, before the disk clear
            // finishes.
            Thread {
                Glide.get(applicationContext).clearDiskCache()
            }.start()
            Glide.get(applicationContext).clearMemory()
            Toast.makeText(this, R.string.settings_gif_cache_cleared, Toast.LENGTH_SHORT).show()
        }

        binding.webLoginApprovalsBtn.setOnClickListener {
            startActivity(Intent(this, WebLoginApproveActivity::class.java))
        }

            binding.sendLogsBtn.setOnClickListener { shareLogs() }
    }

    override fun onResume() {
        super.onResume()
        // Style is applied again each time the screen returns to the foreground, in addition to
        // the call in onCreate.
        AppStyleHelper.applySettingsStyle(this, binding)
    }

    private fun showComposerSizePicker() {
        val current = prefs.getString(KEY_COMPOSER_SIZE, COMPOSER_SIZE_NARROW)
        val options = arrayOf(
            COMPOSER_SIZE_NARROW,
            COMPOSER_SIZE_MEDIUM
        )
        val labels = arrayOf(
            getString(R.string.composer_size_narrow),
            getString(R.string.composer_size_medium)
        )
        // indexOf returns -1 for a stored value not in options; coercing to 0 pre-checks the
        // narrow entry in that case.
        val checked = options.indexOf(current).coerceAtLeast(0)
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.settings_composer_size)
            .setSingleChoiceItems(labels, checked) { dialog, which ->
                prefs.edit().putString(KEY_COMPOSER_SIZE, options[which]).apply()
                updateComposerSizeSummary()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        // Styling is applied after show(), once the dialog's views exist.
        VibeDialogStyler.style(dialog)
    }

    private fun updateComposerSizeSummary() {
        val value = prefs.getString(KEY_COMPOSER_SIZE, COMPOSER_SIZE_NARROW)
        // Any value other than medium, including a missing key, is shown as narrow, which matches
        // the picker's default.
        val labelRes = when (value) {
            COMPOSER_SIZE_MEDIUM -> R.string.composer_size_medium
            else -> R.string.composer_size_narrow
        }
        binding.composerSizeValueTv.text = getString(labelRes)
    }

    private fun showSelectionHighlightPicker() {
        val preset = intArrayOf(
            android.graphics.Color.parseColor("#00E5FF"), // cyan
            android.graphics.Color.parseColor("#00E676"), // green
            android.graphics.Color.parseColor("#FFEA00"), // yellow
            android.graphics.Color.parseColor("#FF6D00"), // orange
            android.graphics.Color.parseColor("#FF1744"), // red
            android.graphics.Color.parseColor("#D500F9"), // purple
            android.graphics.Color.parseColor("#651FFF"), // deep purple
            android.graphics.Color.parseColor("#1DE9B6")  // teal
        )
        val more = intArrayOf(
            android.graphics.Color.parseColor("#9FE8FF"),
            android.graphics.Color.parseColor("#FFF59D"),
            android.graphics.Color.parseColor("#8EF5A8"),
            android.graphics.Color.parseColor("#FFB3BA"),
            android.graphics.Color.parseColor("#D7B3FF"),
            android.graphics.Color.parseColor("#FFCC80"),
            android.graphics.Color.parseColor("#B0BEC5"),
            android.graphics.Color.parseColor("#80CBC4"),
            android.graphics.Color.parseColor("#81D4FA"),
            android.graphics.Color.parseColor("#A5D6A7"),
            android.graphics.Color.parseColor("#FFD54F"),
            android.graphics.Color.parseColor("#EF9A9A"),
            android.graphics.Color.parseColor("#CE93D8"),
            android.graphics.Color.parseColor("#90CAF9"),
            android.graphics.Color.parseColor("#FFAB91"),
            android.graphics.Color.parseColor("#C5E1A5"),
            android.graphics.Color.parseColor("#B39DDB"),
            android.graphics.Color.parseColor("#F48FB1"),
            android.graphics.Color.parseColor("#FFCDD2"),
            android.graphics.Color.parseColor("#FFECB3"),
            android.graphics.Color.parseColor("#DCEDC8"),
            android.graphics.Color.parseColor("#B2DFDB"),
            android.graphics.Color.parseColor("#B3E5FC"),
            android.graphics.Color.parseColor("#C8E6C9"),
            android.graphics.Color.parseColor("#D1C4E9"),
            android.graphics.Color.parseColor("#FFE082"),
            android.graphics.Color.parseColor("#FF8A65"),
            android.graphics.Color.parseColor("#A1887F"),
            android.graphics.Color.parseColor("#9FA8DA"),
            android.graphics.Color.parseColor("#4DD0E1"),
            android.graphics.Color.parseColor("#AED581")
        )
        // Used to outline the swatch whose colour equals the current highlight. Saved hex has no
        // alpha, but parseColor of six digits gives full alpha, as the swatch colours have, so the
        // ints can compare equal.
        val selectedColor = resolveSelectionColor()

        // The colour sections can be taller than the dialog, so they sit inside a scroll view.
        val root = android.widget.ScrollView(this).apply {
            isFillViewport = true
        }
        val content = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(dp(8), dp(8), dp(8), dp(8))
        }
        root.addView(content)
        // The dialog is built before the swatches so their click handlers can close it after a
        // pick.
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.settings_selection_highlight)
            .setView(root)
            .setPositiveButton(R.string.selection_highlight_default) { _, _ ->
                setSelectionHighlightDefault()
            }
            .setNeutralButton(R.string.selection_highlight_reset_recent) { _, _ ->
                clearRecentSelectionColors()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()

        // Recently selected colors (up to 5)
        val recentColors = getRecentSelectionColors()
        // The recent section is omitted entirely when no valid recent colours are stored.
        if (recentColors.isNotEmpty()) {
            val titleRecent = android.widget.TextView(this).apply {
                text = getString(R.string.selection_highlight_recent)
                setTextColor(android.graphics.Color.WHITE)
                textSize = 13f
                setPadding(dp(4), dp(2), dp(4), dp(4))
            }
            content.addView(titleRecent)
            val row = android.widget.GridLayout(this).apply {
                columnCount = 5
                setPadding(0, 0, 0, dp(8))
            }
            content.addView(row)
            // Each section's pick does the same three steps: save the colour and update recents,
            // refresh the summary, close the dialog.
            for (color in recentColors) {
                row.addView(createColorSwatch(color, color == selectedColor) {
                    saveSelectedColor(it)
                    updateSelectionHighlightSummary()
                    dialog.dismiss()
                })
            }
        }

        // Bright colors header
        val titleBright = android.widget.TextView(this).apply {
            text = getString(R.string.selection_highlight_bright_colors)
            setTextColor(android.graphics.Color.WHITE)
            textSize = 13f
            setPadding(dp(4), dp(2), dp(4), dp(4))
        }
        content.addView(titleBright)

        val grid = android.widget.GridLayout(this).apply {
            columnCount = 4
            setPadding(0, 0, 0, dp(8))
        }
        content.addView(grid)

        preset.forEach { color ->
            grid.addView(createColorSwatch(color, color == selectedColor) {
                saveSelectedColor(it)
                updateSelectionHighlightSummary()
                dialog.dismiss()
            })
        }

        // All colors header
        val titleAll = android.widget.TextView(this).apply {
            text = getString(R.string.selection_highlight_all_colors)
            setTextColor(android.graphics.Color.WHITE)
            textSize = 13f
            setPadding(dp(4), dp(2), dp(4), dp(4))
        }
        content.addView(titleAll)

        val gridMore = android.widget.GridLayout(this).apply {
            columnCount = 4
        }
        content.addView(gridMore)
        more.forEach { color ->
            gridMore.addView(createColorSwatch(color, color == selectedColor) {
                saveSelectedColor(it)
                updateSelectionHighlightSummary()
                dialog.dismiss()
            })
        }

        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    /**
     * Builds one tappable circle of 42 dp with 6 dp margins on each side. The click hands the
     * swatch's own colour to onPick, so callers need not capture it.
     */
    private fun createColorSwatch(color: Int, selected: Boolean, onPick: (Int) -> Unit): android.widget.LinearLayout {
        return android.widget.LinearLayout(this@SettingsActivity).apply {
            layoutParams = android.view.ViewGroup.MarginLayoutParams(dp(42), dp(42)).apply {
                setMargins(dp(6), dp(6), dp(6), dp(6))
            }
            background = makeSwatchDrawable(color, selected)
            setOnClickListener { onPick(color) }
        }
    }

    /**
     * Keeps recents most-recent-first with no duplicates and at most MAX_RECENT_COLORS entries.
     * With recents #111111,#222222,#333333,#444444,#555555, picking #333333 gives
     * #333333,#111111,#222222,#444444,#555555. Picking #666666 then gives six entries, and the
     * last one, #555555, is dropped. Picking any swatch also switches the mode to custom.
     */
    private fun saveSelectedColor(color: Int) {
        val updatedRecent = getRecentColorHexes().toMutableList()
        val hex = toHex(color)
        // Removing first means a re-picked colour moves to the front instead of appearing twice.
        updatedRecent.remove(hex)
        updatedRecent.add(0, hex)
        while (updatedRecent.size > MAX_RECENT_COLORS) {
            updatedRecent.removeAt(updatedRecent.lastIndex)
        }
        prefs.edit()
            .putString(KEY_SELECTION_HIGHLIGHT, SELECTION_HIGHLIGHT_CUSTOM)
            .putString(KEY_SELECTION_HIGHLIGHT_COLOR, hex)
            .putString(KEY_SELECTION_RECENT_COLORS, joinWithComma(updatedRecent))
            .apply()
    }

    /**
     * Reverts to the blue mode and drops the custom colour; the recent list is left alone.
     */
    private fun setSelectionHighlightDefault() {
        prefs.edit()
            .putString(KEY_SELECTION_HIGHLIGHT, SELECTION_HIGHLIGHT_BLUE)
            .remove(KEY_SELECTION_HIGHLIGHT_COLOR)
            .apply()
        updateSelectionHighlightSummary()
    }

    /**
     * Only the recent list is removed; the current highlight mode and colour stay as they are.
     */
    private fun clearRecentSelectionColors() {
        prefs.edit().remove(KEY_SELECTION_RECENT_COLORS).apply()
        Toast.makeText(this, R.string.selection_highlight_recent_cleared, Toast.LENGTH_SHORT).show()
    }

    private fun joinWithComma(items: List<String>): String = items.joinToString(",")

    private fun getRecentColorHexes(): List<String> {
        // A missing or blank value yields an empty list, so the recent section is hidden.
        val raw = prefs.getString(KEY_SELECTION_RECENT_COLORS, "") ?: ""
        if (raw.isBlank()) return emptyList()
        // Entries are trimmed, kept only if they are # plus exactly six hex digits, then
        // uppercased. For example " #abcdef , bad" becomes ["#ABCDEF"].
        return raw.split(",")
            .map { it.trim() }
            .filter { it.matches(Regex("^#([A-Fa-f0-9]{6})$")) }
            .map { it.uppercase(java.util.Locale.US) }
    }

    private fun getRecentSelectionColors(): List<Int> {
        // Entries that fail to parse are skipped rather than aborting the list.
        return getRecentColorHexes().mapNotNull {
            try {
                android.graphics.Color.parseColor(it)
            } catch (_: Exception) {
                null
            }
        }
    }

    private fun updateSelectionHighlightSummary() {
        val mode = prefs.getString(KEY_SELECTION_HIGHLIGHT, SELECTION_HIGHLIGHT_BLUE)
        // Custom mode shows a generic label rather than the colour value.
        if (mode == SELECTION_HIGHLIGHT_CUSTOM) {
            binding.selectionHighlightValueTv.text = getString(R.string.selection_highlight_custom_label)
            return
        }
        // Yellow and green are still recognised here, though this screen's picker only sets custom
        // or blue; anything else reads as blue.
        val labelRes = when (mode) {
            SELECTION_HIGHLIGHT_YELLOW -> R.string.selection_highlight_yellow
            SELECTION_HIGHLIGHT_GREEN -> R.string.selection_highlight_green
            else -> R.string.selection_highlight_blue
        }
        binding.selectionHighlightValueTv.text = getString(labelRes)
    }

    /**
     * Resolves the colour that the stored mode stands for, using the same mode fallbacks as the
     * summary. An unparsable custom hex falls back to the same colour the blue mode uses.
     */
    private fun resolveSelectionColor(): Int {
        val mode = prefs.getString(KEY_SELECTION_HIGHLIGHT, SELECTION_HIGHLIGHT_BLUE)
        if (mode == SELECTION_HIGHLIGHT_CUSTOM) {
            val customHex = prefs.getString(KEY_SELECTION_HIGHLIGHT_COLOR, "#9FE8FF")
            return try {
                android.graphics.Color.parseColor(customHex)
            } catch (_: Exception) {
                android.graphics.Color.parseColor("#9FE8FF")
            }
        }
        return when (mode) {
            SELECTION_HIGHLIGHT_YELLOW -> android.graphics.Color.parseColor("#FFF59D")
            SELECTION_HIGHLIGHT_GREEN -> android.graphics.Color.parseColor("#8EF5A8")
            else -> android.graphics.Color.parseColor("#9FE8FF")
        }
    }

    /**
     * The current colour's swatch gets a 3 dp white ring; every other swatch gets a 1 dp ring.
     */
    private fun makeSwatchDrawable(color: Int, selected: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            setStroke(
                dp(if (selected) 3 else 1),
                if (selected) android.graphics.Color.WHITE else android.graphics.Color.parseColor("#334455")
            )
        }
    }

    /**
     * Converts density-independent pixels to pixels, truncating the fraction. At a density of 2.0,
     * dp(42) is 84 pixels; at 1.5, dp(1) is 1 pixel.
     */
    private fun dp(value: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    /**
     * Masking with 0xFFFFFF drops the alpha byte and keeps six uppercase digits. For example
     * 0xFF123456 becomes "#123456".
     */
    private fun toHex(color: Int): String = String.format(Locale.US, "#%06X", 0xFFFFFF and color)

    /**
     * Edits start or end depending on isStart. The current value is split for the picker: 450
     * minutes gives hour 7 and minute 30.
     */
    private fun showQuietTimePicker(isStart: Boolean) {
        val current = if (isStart) quietStartMin else quietEndMin
        val hour = current / 60
        val minute = current % 60
        VibeDialogStyler.showCustomTimePicker(
            this,
            getString(if (isStart) R.string.group_quiet_start else R.string.group_quiet_end),
            hour,
            minute,
            getString(R.string.settings_quiet_picker_subtitle)
        ) { selectedHour, selectedMinute ->
            val total = selectedHour * 60 + selectedMinute
            if (isStart) {
                quietStartMin = total
                prefs.edit().putInt(KEY_GLOBAL_QUIET_START, quietStartMin).apply()
            } else {
                quietEndMin = total
                prefs.edit().putInt(KEY_GLOBAL_QUIET_END, quietEndMin).apply()
            }
        // Runs inside the picker callback, so the buttons refresh only after a time is chosen.
        updateQuietButtons()
        }
    }

    private fun updateQuietButtons() {
        binding.globalQuietStartBtn.text = "${getString(R.string.group_quiet_start)} ${formatMinutes(quietStartMin)}"
        binding.globalQuietEndBtn.text = "${getString(R.string.group_quiet_end)} ${formatMinutes(quietEndMin)}"
    }

    /**
     * Resets to 23:00 to 07:00 and turns quiet hours on in one edit.
     */
    private fun applyNightPreset() {
        quietStartMin = 23 * 60
        quietEndMin = 7 * 60
        prefs.edit()
            .putInt(KEY_GLOBAL_QUIET_START, quietStartMin)
            .putInt(KEY_GLOBAL_QUIET_END, quietEndMin)
            .putBoolean(KEY_GLOBAL_QUIET_ENABLED, true)
            .apply()
        // If the switch was off, setting it triggers its listener, which writes the same enabled
        // flag again.
        binding.globalQuietSwitch.isChecked = true
        updateQuietButtons()
    }

    /**
     * Formats minutes since midnight as two-digit hours and minutes: 1380 gives "23:00" and 420
     * gives "07:00".
     */
    private fun formatMinutes(value: Int): String {
        val hour = value / 60
        val minute = value % 60
        return String.format("%02d:%02d", hour, minute)
    }

    /**
     * Asks the system picker for ringtone-type sounds. It shows the default entry and hides the
     * silent entry, so the result is never silence. The currently resolved URI is passed so the
     * picker pre-selects it.
     */
    private fun showRingtonePicker() {
        val pickerIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
            putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, resolveCallRingtoneUri())
        }
        ringtonePickerLauncher.launch(pickerIntent)
    }

    private fun updateRingtoneSummary() {
        val selectedUri = resolveCallRingtoneUri()
        // getRingtone can return null for a URI it cannot open; the default-ringtone label is
        // shown then.
        val ringtone = RingtoneManager.getRingtone(this, selectedUri)
        val name = ringtone?.getTitle(this) ?: getString(R.string.settings_call_ringtone_default)
        binding.ringtoneValueTv.text = name
    }

    /**
     * Returns the stored ringtone URI, or the system default ringtone URI when nothing is stored,
     * the stored string is empty, or parsing throws.
     */
    private fun resolveCallRingtoneUri(): Uri {
        val raw = prefs.getString(KEY_CALL_RINGTONE_URI, null)
        if (!raw.isNullOrEmpty()) {
            return try {
                Uri.parse(raw)
            } catch (_: Exception) {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            }
        }

        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    }

    private fun shareLogs() {
        // The email is normalised by trimming and lowercasing before use. Without an email there
        // is no upload, and the method goes straight to sharing a log file.
        val selfEmail = ServerSessionStore.getEmail(this).trim().lowercase(Locale.ROOT)
        if (selfEmail.isBlank()) {
            shareLogsFallback()
            return
        }
        val appVersion = getAppVersionName()
        val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
        val androidVersion = "Android ${Build.VERSION.RELEASE}"
        val logs = AppLogUtils.buildLogText(this)
        // Sends the account email, app version, device model, Android release and log text in one
        // report. The last two arguments are the success and failure callbacks.
        ServerChatsApi.submitClientLogReport(
            selfEmail,
            appVersion,
            deviceName,
            androidVersion,
            logs,
            {
                // Both callbacks go through runOnUiThread, so the toast and the share chooser run
                // on the main thread whichever thread invokes them.
                runOnUiThread {
                    Toast.makeText(this, R.string.settings_send_logs_uploaded, Toast.LENGTH_SHORT).show()
                }
            },
            {
                runOnUiThread {
                    shareLogsFallback()
                }
            }
        )
    }

    /**
     * Writes the logs to a file and offers it through the system share sheet. The authority must
     * match a FileProvider declared for the app, and the read-grant flag lets the chosen app open
     * the URI. Any exception along the way ends in a failure toast instead of a crash.
     */
    private fun shareLogsFallback() {
        try {
            val file = AppLogUtils.createLogFile(this)
            val uri = FileProvider.getUriForFile(
                this,
                "${packageName}.fileprovider",
                file
            )
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_send_logs_subject))
                putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_send_logs_body))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.settings_send_logs_title)))
        } catch (_: Exception) {
            Toast.makeText(this, R.string.settings_send_logs_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun readLogcatSafe(): String {
        return AppLogUtils.buildLogText(this)
    }

    private fun readLastCrash(): String {
        return AppLogUtils.readLastCrash(this)
    }

    /**
     * Returns "unknown" both when versionName is null and when the package lookup throws.
     */
    private fun getAppVersionName(): String {
        return try {
            val info = packageManager.getPackageInfo(packageName, 0)
            info.versionName ?: "unknown"
        } catch (_: Exception) {
            "unknown"
        }
    }

    companion object {
        /**
         * Name of the one preferences file that every key below is stored in.
         */
        const val PREFS = "vibe_settings"
        const val KEY_SOUND_NOTIFICATIONS = "sound_notifications"
        const val KEY_VIBRATION_NOTIFICATIONS = "vibration_notifications"
        const val KEY_AUTO_DOWNLOAD_MEDIA = "auto_download_media"
        const val KEY_CALL_RINGTONE_URI = "call_ringtone_uri"
        const val KEY_GLOBAL_QUIET_ENABLED = "global_quiet_enabled"
        const val KEY_GLOBAL_QUIET_START = "global_quiet_start"
        const val KEY_GLOBAL_QUIET_END = "global_quiet_end"
        const val KEY_CHAT_STYLE = "chat_style"
        const val CHAT_STYLE_MODERN = "modern"
        const val KEY_COMPOSER_SIZE = "composer_size"
        const val COMPOSER_SIZE_NARROW = "narrow"
        const val COMPOSER_SIZE_MEDIUM = "medium"
        const val KEY_SELECTION_HIGHLIGHT = "selection_highlight"
        const val KEY_SELECTION_HIGHLIGHT_COLOR = "selection_highlight_color"
        const val KEY_SELECTION_RECENT_COLORS = "selection_recent_colors"
        /**
         * Upper bound on recent highlight colours; it matches the five columns of the recent row.
         */
        private const val MAX_RECENT_COLORS = 5
        const val SELECTION_HIGHLIGHT_BLUE = "blue"
        const val SELECTION_HIGHLIGHT_YELLOW = "yellow"
        const val SELECTION_HIGHLIGHT_GREEN = "green"
        const val SELECTION_HIGHLIGHT_CUSTOM = "custom"
    }
}
