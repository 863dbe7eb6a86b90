/*
 * Builds a JSON description of the device: manufacturer, model, OS and app version fields, plus
 * two identifiers. One identifier is a random token kept in private SharedPreferences. The other
 * is a SHA-256 hex of the Android ID. DeviceBanChecker reads the two identifier keys from this
 * object.
 */
package com.example.vibechat

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONObject

object DeviceFingerprintPayload {
    private const val PREFS_NAME = "server_device_fingerprint"
    private const val KEY_DEVICE_TOKEN = "device_token"

    fun create(context: Context): JSONObject {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return JSONObject()
            .put("manufacturer", Build.MANUFACTURER.orEmpty())
            .put("model", Build.MODEL.orEmpty())
            .put("androidVersion", Build.VERSION.RELEASE.orEmpty())
            .put("sdkInt", Build.VERSION.SDK_INT)
            .put("appVersion", packageInfo.versionName.orEmpty())
            .put("deviceToken", getOrCreateDeviceToken(context))
            .put("androidIdHash", sha256(getAndroidId(context)))
    }

    private fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    /**
     * Returns the stored token if it is non-blank. Otherwise it generates a random UUID and saves
     * it with apply, so later calls reuse that value until the preferences are cleared.
     */
    private fun getOrCreateDeviceToken(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.getString(KEY_DEVICE_TOKEN, null)?.takeIf { it.isNotBlank() }?.let { return it }

        val value = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_DEVICE_TOKEN, value).apply()
        return value
    }

    /**
     * Blank input returns "" instead of a hash, so a missing Android ID gives an empty
     * androidIdHash. Each digest byte becomes two lowercase hex digits, for 64 characters in
     * total.
     */
    private fun sha256(value: String): String {
        if (value.isBlank()) return ""
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
