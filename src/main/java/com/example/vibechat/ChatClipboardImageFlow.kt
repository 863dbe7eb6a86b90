/*
 * Fetches an image from a pasted URL on a background thread and turns it into an image chat
 * message. If the first response is not an image, the code looks for an image URL in the page's
 * HTML and requests that instead. The bytes are saved to a temporary file in the cache and checked
 * as a real image. Then, on the UI thread, the image is either queued when offline or uploaded
 * through MediaManager, and the supplied sender posts the returned secure_url. Each failed check
 * shows a "no image" toast, and any thrown exception shows the upload-failed toast.
 */
package com.example.vibechat

import android.app.Activity
import android.net.Uri
import com.cloudinary.android.MediaManager
import com.example.vibechat.message.MessagesAdapterOps
import com.example.vibechat.utils.ChatFileUtils
import com.example.vibechat.utils.ChatImageValidationUtils

object ChatClipboardImageFlow {

    /**
     * Callers pass in how a message is sent; this flow calls it with empty text, the uploaded URL
     * as imageUrl, null voice and gif URLs, and a zero voice duration, and ignores the returned
     * String.
     */
    fun interface SendMessageFunc {
        fun send(
            chatId: String,
            message: String,
            date: String,
            imageUrl: String,
            voiceUrl: String?,
            voiceDuration: Long,
            gifUrl: String?
        ): String
    }

    @JvmStatic
    fun downloadAndUpload(
        activity: Activity,
        imageUrl: String,
        chatId: String,
        onForceScroll: Runnable,
        onRefresh: Runnable,
        sendMessage: SendMessageFunc
    ) {
        // The loading toast runs on the caller's thread before the background work starts; every
        // later UI call goes through runOnUiThread.
        ChatToastUiUtils.showClipboardImageLoading(activity)
        ChatThreads.runAsync {
            try {
                val client = ChatHttpClients.newClient()
                var workingUrl = ChatClipboardUtils.normalizePotentialImageUrl(imageUrl)
                // The first request passes the same URL as both arguments, while the HTML
                // follow-up below passes the page URL as the second one.
                val response = client.newCall(ChatClipboardUtils.buildImageHttpRequest(workingUrl, workingUrl)).execute()

                // use closes the initial response when the block exits; finalResponse may be
                // replaced by a second response, so every exit path closes it explicitly.
                response.use { initialResponse ->
                    var finalResponse = initialResponse

                    if (!finalResponse.isSuccessful || finalResponse.body == null) {
                        activity.runOnUiThread { ChatToastUiUtils.showClipboardNoImage(activity) }
                        // This return leaves the whole background lambda, so nothing after it runs
                        // for this paste.
                        return@runAsync
                    }

                    var contentType = finalResponse.header("Content-Type") ?: ""

                    // Not an image itself: follow the image referenced by the page's HTML, if any
                    if (!contentType.startsWith("image/")) {
                        // string() consumes the body, so the image bytes must come from a new
                        // request and not from this response.
                        val html = finalResponse.body!!.string()
                        val extracted = ChatClipboardUtils.extractImageUrlFromHtml(html, workingUrl)
                        if (MessagesAdapterOps.hasNonBlank(extracted)) {
                            val nextUrl = extracted ?: workingUrl
                            val htmlResourceRequest = ChatClipboardUtils.buildImageHttpRequest(nextUrl, workingUrl)
                            finalResponse.close()
                            finalResponse = client.newCall(htmlResourceRequest).execute()
                            contentType = finalResponse.header("Content-Type") ?: ""
                            workingUrl = nextUrl
                        }
                    }

                    if (!finalResponse.isSuccessful || finalResponse.body == null) {
                        finalResponse.close()
                        activity.runOnUiThread { ChatToastUiUtils.showClipboardNoImage(activity) }
                        return@runAsync
                    }

                    // An image Content-Type is enough on its own; otherwise the URL itself must
                    // look like an image before the bytes are trusted at all.
                    if (!contentType.startsWith("image/") && !ChatClipboardUtils.looksLikeImageUrl(workingUrl)) {
                        finalResponse.close()
                        activity.runOnUiThread { ChatToastUiUtils.showClipboardNoImage(activity) }
                        return@runAsync
                    }

                    // The extension comes from the MIME type, then from the URL, and finally
                    // defaults to ".jpg", so the file name always gets a suffix.
                    var ext = ChatClipboardUtils.extensionFromMime(contentType)
                    if (ext.isEmpty()) ext = ChatClipboardUtils.extensionFromUrl(workingUrl)
                    if (ext.isEmpty()) ext = ".jpg"

                    // A millisecond timestamp in the name keeps files from earlier pastes from
                    // being overwritten.
                    val tempFile = ChatFileFactory.inCacheDir(activity.cacheDir, "clip_img_" + System.currentTimeMillis() + ext)

                    finalResponse.body!!.byteStream().use { input ->
                        ChatStreams.output(tempFile).use { output ->
                            val buffer = ByteArray(8192)
                            var read: Int
                            // Copies 8 KB at a time until read returns -1 at the end of the
                            // stream.
                            while (input.read(buffer).also { read = it } != -1) output.write(buffer, 0, read)
                            output.flush()
                        }
                    }

                    finalResponse.close()

                    // The saved bytes are checked on disk, because header and URL checks can pass
                    // for content that is not an image; a rejected file is removed.
                    if (!ChatImageValidationUtils.isRealImageFile(tempFile)) {
                        ChatFileUtils.deleteIfExists(tempFile)
                        activity.runOnUiThread { ChatToastUiUtils.showClipboardNoImage(activity) }
                        return@runAsync
                    }

                    activity.runOnUiThread {
                        if (!ChatNetworkUtils.isNetworkAvailable(activity)) {
                            // When offline, the image is queued by its file URI instead of
                            // uploaded, and the temporary file is kept for the queue.
                            ChatQueueUiUtils.enqueueImageAndRefresh(
                                activity, chatId, Uri.fromFile(tempFile).toString(),
                                { onForceScroll.run() },
                                { onRefresh.run() }
                            )
                            return@runOnUiThread
                        }
                        // Upload callbacks: start shows the uploading toast, success sends the
                        // message only when secure_url is present, and an error either queues or
                        // shows a failure toast depending on the network.
                        MediaManager.get().upload(tempFile.absolutePath)
                            .callback(ChatUploadCallbacks.create(
                                { _ -> ChatToastUiUtils.showPhotoUploading(activity) },
                                { _, resultData ->
                                    if (resultData != null && resultData["secure_url"] != null) {
                                        val secureUrl = resultData["secure_url"].toString()
                                        val nowDate = ChatDateTimeUtils.nowMessageDate()
                                        sendMessage.send(chatId, "", nowDate, secureUrl, null, 0L, null)
                                        ChatPushNotifier.triggerImageNotification(activity, chatId)
                                    }
                                    // The temporary file is removed after a successful upload even
                                    // when no secure_url came back.
                                    ChatFileUtils.deleteIfExists(tempFile)
                                },
                                { _, error ->
                                    if (!ChatNetworkUtils.isNetworkAvailable(activity)) {
                                        ChatQueueUiUtils.enqueueImageAndRefresh(
                                            activity, chatId, Uri.fromFile(tempFile).toString(),
                                            { onForceScroll.run() },
                                            { onRefresh.run() }
                                        )
                                    } else ChatToastUiUtils.showPhotoUploadFailed(activity)
                                    ChatFileUtils.deleteIfExists(tempFile)
                                }
                            )).dispatch()
                    }
                }
            } catch (ignored: Exception) { activity.runOnUiThread { ChatToastUiUtils.showPhotoUploadFailed(activity) } }
        }
    }
}
