/*
 * Sends queued messages one row at a time when WorkManager runs the job. It blocks its background
 * thread on callback-based network and upload APIs by waiting on a CountDownLatch. Each pass
 * purges expired rows, marks each candidate SENDING, and on success deletes the row and its copied
 * media file. A failure whose message looks like missing or bad input marks the row INVALID_MEDIA,
 * and the pass moves on. Any other failure stores FAILED with a per-row retry time and ends the
 * pass with Result.retry(). Errors are told apart only by matching lowercase substrings of
 * exception messages.
 */
package com.example.vibechat.queue

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cloudinary.android.MediaManager
import com.cloudinary.android.callback.ErrorInfo
import com.cloudinary.android.callback.UploadCallback
import com.example.vibechat.chats.ServerChatsApi
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min

class PendingMessageWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private const val TAG = "OfflineQueue"
    }

    override fun doWork(): Result {
        val db = PendingMessagesDb.get(applicationContext)
        val dao = db.pendingMessageDao()
        val now = System.currentTimeMillis()
        dao.deleteExpired(now)
        val pending = dao.getPendingForSend(now)

        // An empty result ends the job successfully, so a later scheduleSync can enqueue a fresh
        // one.
        if (pending.isEmpty()) return Result.success()

        for (item in pending) {
            if (item.expiresAt <= now) {
                deleteLocalMediaIfAny(item.localUri)
                dao.delete(item)
                continue
            }

            try {
                item.status = "SENDING"
                item.lastError = ""
                item.errorCode = ""
                item.nextRetryAt = 0
                // Persisted before sending. While the row is SENDING, getPendingForSend no longer
                // selects it.
                dao.update(item)

                // Blocks until the server callback arrives or a timeout occurs, and throws on any
                // reported error.
                sendEntity(item)
                deleteLocalMediaIfAny(item.localUri)
                dao.delete(item)
                Log.d(TAG, "Delivered pending message localId=${item.localId}")
            } catch (e: Exception) {
                // Example: a missing file whose error text contains "no such file" is kept as
                // INVALID_MEDIA with code FILE_NOT_FOUND and is not retried.
                if (isNonRetryable(e)) {
                    deleteLocalMediaIfAny(item.localUri)
                    item.status = "INVALID_MEDIA"
                    item.lastError = e.message ?: "invalid media"
                    item.errorCode = classifyErrorCode(e)
                    item.nextRetryAt = 0
                    dao.update(item)
                    Log.e(TAG, "Pending message marked INVALID_MEDIA localId=${item.localId}", e)
                    continue
                }

                item.retryCount += 1
                item.status = "FAILED"
                item.lastError = e.message ?: "unknown"
                item.errorCode = classifyErrorCode(e)
                // First failure: retryCount becomes 1 and nextRetryAt = now + 20 s. A third
                // failure gives now + 80 s.
                item.nextRetryAt = now + retryDelayMillis(item.retryCount)
                dao.update(item)
                Log.e(TAG, "Failed pending message localId=${item.localId}", e)
                // Returning here ends the pass, so rows after the failing one wait for the next
                // run. WorkManager's backoff decides when that run happens, and the query then
                // skips rows whose nextRetryAt is still ahead.
                return Result.retry()
            }
        }

        return Result.success()
    }

    /**
     * Turns the callback APIs into one blocking call: each callback stores an error if there is
     * one and releases the latch. The method then waits up to 10 s and rethrows the stored error.
     * The group lookup adds another network round trip for every row.
     */
    private fun sendEntity(entity: PendingMessageEntity) {
        val chatId = entity.chatId ?: ""
        val latch = CountDownLatch(1)
        val error = AtomicReference<Exception?>(null)
        val onSuccess = { latch.countDown() }
        val onError = { message: String ->
            error.set(Exception(message))
            latch.countDown()
        }
        val onModerationFailure = { failure: ServerChatsApi.ModerationFailure ->
            error.set(Exception(failure.reason ?: "Moderation failed"))
            latch.countDown()
        }
        // If this throws on timeout or error, doWork handles it like any other send failure.
        val isGroup = isServerGroup(chatId)

        // An unknown type throws a message that isNonRetryable matches, so such a row becomes
        // INVALID_MEDIA instead of being retried.
        when (entity.type) {
            "TEXT" -> {
                val text = entity.text ?: ""
                if (isGroup) {
                    ServerChatsApi.sendGroupTextMessage(groupId = chatId, text = text, onSuccess = onSuccess, onError = onError)
                } else {
                    ServerChatsApi.sendTextMessage(chatId = chatId, text = text, onSuccess = onSuccess, onModerationFailure = onModerationFailure, onError = onError)
                }
            }
            "IMAGE", "VOICE" -> {
                // The upload has its own wait of up to 60 s. The 10 s send timeout below only
                // starts after the send call.
                val url = uploadUriAndWait(entity.localUri, entity.type)
                val messageType = if (entity.type == "VOICE") "voice" else "image"
                val voiceDurationMs = if (entity.type == "VOICE") entity.voiceDuration else 0L
                if (isGroup) {
                    ServerChatsApi.sendGroupMediaMessage(groupId = chatId, messageType = messageType, attachmentUrl = url, attachmentType = messageType, voiceDurationMs = voiceDurationMs, onSuccess = onSuccess, onError = onError)
                } else {
                    ServerChatsApi.sendMediaMessage(chatId = chatId, messageType = messageType, attachmentUrl = url, attachmentType = messageType, voiceDurationMs = voiceDurationMs, onSuccess = onSuccess, onModerationFailure = onModerationFailure, onError = onError)
                }
            }
            else -> throw IllegalStateException("Unknown pending type: ${entity.type}")
        }

        // The text "Send timed out" is classified as UPLOAD_TIMEOUT and is retried, for text
        // messages as well.
        if (!latch.await(10, TimeUnit.SECONDS)) throw Exception("Send timed out")
        val err = error.get()
        if (err != null) throw err
    }

    // A chat id among the user's server groups goes through the group routes, any other through the direct-chat routes.
    private fun isServerGroup(chatId: String): Boolean {
        val latch = CountDownLatch(1)
        val groupIds = AtomicReference<List<String>>(emptyList())
        val error = AtomicReference<Exception?>(null)
        ServerChatsApi.getGroupsList(
            onSuccess = { groups ->
                groupIds.set(groups.map { it.id })
                latch.countDown()
            },
            onError = { message ->
                error.set(Exception(message))
                latch.countDown()
            }
        )
        if (!latch.await(10, TimeUnit.SECONDS)) throw Exception("Groups list timed out")
        val err = error.get()
        if (err != null) throw err
        // Decided by exact id match against the fetched list. A failed or timed-out fetch throws
        // instead of treating the chat as direct.
        return groupIds.get().contains(chatId)
    }

    /**
     * Uploads the file with the Cloudinary MediaManager and returns the secure_url entry of the
     * result map as a string.
     */
    private fun uploadUriAndWait(localUri: String?, type: String?): String {
        if (TextUtils.isEmpty(localUri)) throw IllegalStateException("localUri is empty")
        val uri = Uri.parse(localUri)
        val latch = CountDownLatch(1)
        val result = AtomicReference<String?>(null)
        val error = AtomicReference<Exception?>(null)

        val request = MediaManager.get().upload(uri)
        if (type == "VOICE") {
            // Voice files are uploaded with resource_type set to "video"; images use the request's
            // default.
            request.option("resource_type", "video")
        }
        request
            .callback(object : UploadCallback {
                override fun onStart(requestId: String) {}
                override fun onProgress(requestId: String, bytes: Long, totalBytes: Long) {}
                override fun onSuccess(requestId: String, resultData: MutableMap<Any?, Any?>?) {
                    val value = resultData?.get("secure_url")
                    if (value != null) {
                        result.set(value.toString())
                    } else {
                        error.set(Exception("secure_url missing"))
                    }
                    latch.countDown()
                }
                override fun onError(requestId: String, errorInfo: ErrorInfo?) {
                    error.set(Exception(errorInfo?.description ?: "Upload failed"))
                    latch.countDown()
                }
                // A reschedule neither stores a result nor releases the latch, so the wait runs to
                // its 60 s limit.
                override fun onReschedule(requestId: String, errorInfo: ErrorInfo?) {}
            })
            .dispatch()

        // The await result is ignored. If no callback arrives within 60 s, both references stay
        // null and the last line throws "Upload timed out".
        latch.await(60, TimeUnit.SECONDS)
        val err = error.get()
        if (err != null) throw err
        return result.get() ?: throw Exception("Upload timed out")
    }

    private fun isNonRetryable(e: Exception): Boolean {
        // A null message is always treated as retryable. Matching is by substring, so any error
        // text containing "not found", whether from the upload or the server, ends retries for
        // that row.
        val msg = (e.message ?: return false).lowercase(Locale.ROOT)
        return msg.contains("invalid image file") ||
            msg.contains("localuri is empty") ||
            msg.contains("unknown pending type") ||
            msg.contains("no such file") ||
            msg.contains("not found") ||
            msg.contains("could not be found")
    }

    private fun classifyErrorCode(e: Exception): String {
        val msg = (e.message ?: "").lowercase(Locale.ROOT)
        // Order matters: a message containing both "not found" and "timed out" gets
        // FILE_NOT_FOUND.
        return when {
            msg.contains("invalid image file") -> "INVALID_IMAGE_FILE"
            msg.contains("localuri is empty") -> "LOCAL_URI_EMPTY"
            msg.contains("no such file") || msg.contains("not found") || msg.contains("could not be found") -> "FILE_NOT_FOUND"
            msg.contains("timed out") -> "UPLOAD_TIMEOUT"
            msg.contains("secure_url missing") -> "UPLOAD_RESPONSE_INVALID"
            else -> "UNKNOWN"
        }
    }

    // Doubles with each retry from a 10 s base, capped at 10 minutes.
    private fun retryDelayMillis(retryCount: Int): Long {
        // retryCount 1 gives 20 s and 5 gives 320 s. From 6 upward the shift stays at 64, and the
        // resulting 640 s is capped to 600 s.
        val expo = 1L shl min(retryCount, 6)
        return min(expo * 10_000L, TimeUnit.MINUTES.toMillis(10))
    }

    private fun deleteLocalMediaIfAny(localUri: String?) {
        if (TextUtils.isEmpty(localUri)) return
        try {
            val uri = Uri.parse(localUri)
            // Only file: URIs are deleted, which covers the app-private copies made by
            // persistMediaUri. A content URI kept after a failed copy is left alone, and any
            // deletion error is ignored.
            if ("file".equals(uri.scheme, ignoreCase = true)) {
                val path = uri.path
                if (path != null && path.isNotEmpty()) {
                    val f = File(path)
                    if (f.exists()) f.delete()
                }
            }
        } catch (_: Exception) {
        }
    }
}
