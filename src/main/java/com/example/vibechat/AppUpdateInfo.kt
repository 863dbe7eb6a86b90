/*
 * Checks a backend endpoint for a newer build and, when one exists, shows an update dialog on the
 * given activity. maybeCheck sends an asynchronous GET and ignores network failures. It parses the
 * body into AppUpdateInfo, stops unless the remote version code is higher than
 * BuildConfig.VERSION_CODE, then switches to the UI thread and shows the dialog only while the
 * activity is still alive. showDialog decides whether the update is forced and, if so, makes the
 * dialog non-cancelable with no way to dismiss it.
 */
package com.example.vibechat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.example.vibechat.databinding.DialogAppUpdateBinding
import okhttp3.Request
import org.json.JSONObject

/**
 * Holds the fields parsed from the update response. description is read from the "message" key,
 * not from a "description" key.
 */
private data class AppUpdateInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val minimumVersionCode: Int,
    val title: String,
    val description: String,
    val downloadUrl: String,
    val force: Boolean
)

/** Asks the backend for the latest version and offers it when it is newer than this build. */
object AppUpdateManager {

    fun maybeCheck(activity: Activity) {
        val req = Request.Builder()
            .url("https://app-backend.example/api/app/update")
            .get()
            .build()
        // The request is enqueued, not executed, so the caller is not blocked. The response
        // handler reaches the activity's views only through runOnUiThread.
        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, _ -> },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    response.close()
                    val info = try {
                        // A body that is not a JSON object, including an empty one, throws here.
                        // Missing keys do not throw; optInt gives 0, optString "" and optBoolean
                        // false.
                        val json = JSONObject(bodyText)
                        AppUpdateInfo(
                            latestVersionCode = json.optInt("versionCode"),
                            latestVersionName = json.optString("versionName"),
                            minimumVersionCode = json.optInt("minimumVersionCode"),
                            title = json.optString("title"),
                            description = json.optString("message"),
                            downloadUrl = json.optString("downloadUrl"),
                            force = json.optBoolean("force")
                        )
                    } catch (_: Exception) {
                        // Parse failures end the callback quietly, so no dialog appears.
                        return@create
                    }
                    if (info.latestVersionCode <= BuildConfig.VERSION_CODE) return@create
                    activity.runOnUiThread {
                        // The activity may have finished while the request was in flight; the
                        // dialog is shown only if it is still alive.
                        if (!activity.isFinishing && !activity.isDestroyed) showDialog(activity, info)
                    }
                }
            )
        )
    }

    private fun showDialog(activity: Activity, info: AppUpdateInfo) {
        // The update is forced when the server says so or when this build is below the minimum.
        // For example, with a minimum of 40 and a build of 37, the dialog is forced even when
        // force is false.
        val force = info.force || BuildConfig.VERSION_CODE < info.minimumVersionCode
        val dialogBinding = DialogAppUpdateBinding.inflate(activity.layoutInflater)
        // A blank server title or message falls back to string resources. The message fallback
        // includes the version name.
        dialogBinding.appUpdateTitle.text = info.title.ifBlank { activity.getString(R.string.app_update_title) }
        dialogBinding.appUpdateMessage.text = info.description.ifBlank {
            activity.getString(R.string.app_update_message, info.latestVersionName)
        }
        // When forced, the back button and outside taps cannot close the dialog.
        val dialog = AlertDialog.Builder(activity)
            .setView(dialogBinding.root)
            .setCancelable(!force)
            .create()
        dialogBinding.appUpdateLater.visibility = if (force) View.GONE else View.VISIBLE
        dialogBinding.appUpdateLater.setOnClickListener { dialog.dismiss() }
        dialogBinding.appUpdateConfirm.setOnClickListener {
            if (info.downloadUrl.isNotBlank()) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)))
            }
            // A forced dialog stays open after the download is opened, so the user cannot get past
            // it.
            if (!force) dialog.dismiss()
        }
        dialog.show()
        // Styling is applied after show().
        VibeDialogStyler.style(dialog)
    }
}
