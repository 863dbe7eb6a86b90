/*
 * Sends a recorded voice clip. When offline, the clip is queued locally through ChatQueueUiUtils;
 * when online, it is uploaded to Cloudinary and the returned secure URL is posted as a voice
 * message through the caller's sendMessage. The caller supplies scroll and refresh hooks for the
 * queue path, plus a cleanup hook that runs after offline queueing, upload success and upload
 * error.
 */
package com.example.vibechat

import android.app.Activity
import android.net.Uri

import com.cloudinary.android.MediaManager

object ChatVoiceUploadFlow {
    /**
     * Returns a String that this flow ignores; a voice send fills only chatId, date, voiceUrl and
     * duration, with empty text and null image and GIF.
     */
    fun interface SendMessageFunc {
        fun send(
            chatId: String,
            message: String?,
            date: String,
            imageUrl: String?,
            voiceUrl: String?,
            voiceDuration: Long,
            gifUrl: String?
        ): String
    }

    @JvmStatic
    fun upload(
        activity: Activity,
        fileUri: Uri,
        duration: Long,
        chatId: String,
        onForceScroll: Runnable,
        onRefresh: Runnable,
        onCleanup: Runnable,
        sendMessage: SendMessageFunc
    ) {
        // Offline: queue the voice message for later sending
        if (!ChatNetworkUtils.isNetworkAvailable(activity)) {
            ChatQueueUiUtils.enqueueVoiceAndRefresh(
                activity,
                chatId,
                fileUri.toString(),
                duration,
                { onForceScroll.run() },
                { onRefresh.run() }
            )
            onCleanup.run()
            return
        }
        // Audio is uploaded under Cloudinary's video resource type, which accepts audio files.
        MediaManager.get().upload(fileUri)
            .option("resource_type", "video")
            .callback(ChatUploadCallbacks.create(
                onStart = {
                    ChatToastUiUtils.showSendingVoice(activity)
                },
                onSuccess = { _, resultData ->
                    val voiceUrl = resultData?.get("secure_url")?.toString()
                    if (voiceUrl != null) {
                        sendMessage.send(
                            chatId,
                            "",
                            ChatDateTimeUtils.nowMessageDate(),
                            null,
                            voiceUrl,
                            duration,
                            null
                        )
                        ChatPushNotifier.triggerVoiceNotification(activity, chatId)
                    }
                    onCleanup.run()
                },
                onError = { _, _ ->
                    // Upload failed because the connection dropped: queue it instead
                    if (!ChatNetworkUtils.isNetworkAvailable(activity)) {
                        ChatQueueUiUtils.enqueueVoiceAndRefresh(
                            activity,
                            chatId,
                            fileUri.toString(),
                            duration,
                            { onForceScroll.run() },
                            { onRefresh.run() }
                        )
                    } else ChatToastUiUtils.showVoiceUploadFailed(activity)
                    onCleanup.run()
                }
            ))
            .dispatch()
    }
}
