/*
 * Assembles a plain-text diagnostic report. It starts with a header (time, app version, device,
 * Android release), then the saved last-crash text when there is any, then up to LOGCAT_LINES
 * lines of this process's logcat. Every read that can fail (package info, crash file, logcat) is
 * caught and becomes "unknown" or an empty string, so buildLogText returns a report even when
 * those sources are missing. createLogFile writes the report into the cache's logs directory,
 * which createTempLogFile creates on demand.
 */
package com.example.vibechat

import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The log text that SettingsActivity sends and AdminLogsActivity shows: header, last crash, this process's logcat. */
object AppLogUtils {
    /**
     * Cache subdirectory holding both the crash file read by readLastCrash and every file written
     * by createTempLogFile.
     */
    private const val LOG_DIR = "logs"
    /**
     * Only read here; nothing in this object writes it.
     */
    private const val CRASH_FILE = "vibechat_last_crash.txt"
    private const val LOG_FILE = "vibechat_logs.txt"
    /**
     * Passed to logcat's -t option, so at most the last 500 lines are captured.
     */
    private const val LOGCAT_LINES = 500

    @JvmStatic
    fun buildLogText(context: Context): String = buildString {
        append("VibeChat logs\n")
        append("Time: ").append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())).append('\n')
        append("App: ").append(versionName(context)).append('\n')
        append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n')
        append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n\n")
        val crash = readLastCrash(context)
        // A missing or blank crash file adds no crash section at all; otherwise the text is
        // trimmed and followed by a blank line.
        if (crash.isNotBlank()) {
            append("--- Last crash ---\n").append(crash.trim()).append("\n\n")
        }
        append("--- Logcat ---\n").append(readLogPreview(context))
    }

    @JvmStatic
    fun createLogFile(context: Context): File = createTempLogFile(context, LOG_FILE, buildLogText(context))

    @JvmStatic
    fun readLastCrash(context: Context): String {
        // Resolves to cacheDir/logs/vibechat_last_crash.txt; a missing file and any read error
        // both give "".
        val file = File(File(context.cacheDir, LOG_DIR), CRASH_FILE)
        return try {
            if (file.exists()) file.readText() else ""
        } catch (_: Exception) {
            ""
        }
    }

    /** This process's recent logcat lines; empty where logcat can't be read. */
    @JvmStatic
    fun readLogPreview(context: Context): String {
        return try {
            // -d dumps the buffer and exits instead of streaming, -v time adds timestamps, -t
            // limits the count, and --pid keeps only this process's lines. Because of -d, readText
            // below returns once the dump ends.
            val process = Runtime.getRuntime().exec(
                arrayOf("logcat", "-d", "-v", "time", "-t", LOGCAT_LINES.toString(), "--pid=${Process.myPid()}")
            )
            process.inputStream.bufferedReader().use { it.readText() }
        } catch (_: Exception) {
            ""
        }
    }

    @JvmStatic
    fun createTempLogFile(context: Context, name: String, content: String): File {
        val dir = File(context.cacheDir, LOG_DIR)
        // The result of mkdirs is not checked; if the directory still cannot be made, writeText
        // below throws.
        if (!dir.exists()) dir.mkdirs()
        // writeText replaces any file of the same name, so repeated createLogFile calls keep a
        // single vibechat_logs.txt holding the newest report.
        return File(dir, name).apply { writeText(content) }
    }

    private fun versionName(context: Context): String = try {
        // A null versionName and any lookup failure both become "unknown".
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
    } catch (_: Exception) {
        "unknown"
    }
}
