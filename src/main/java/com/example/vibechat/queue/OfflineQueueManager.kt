/*
 * Queues outgoing text, image and voice messages in a local Room table and hands their delivery to
 * a WorkManager job. For media, the file is first copied into app-private storage on the caller's
 * thread, so the stored URI can still be read later. Each enqueue then builds a fully initialised
 * row and passes it to one shared single-thread executor, which inserts the row and schedules a
 * sync. Because that executor has one thread, inserts and replacements run one at a time, in the
 * order they were submitted. scheduleSync registers one unique job that waits for a network
 * connection. PendingMessageWorker later reads the rows back through PendingMessageDao.
 */
package com.example.vibechat.queue

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.vibechat.ServerSessionStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object OfflineQueueManager {
    private const val WORK_NAME = "pending_messages_send"
    private const val TAG = "OfflineQueue"
    /**
     * Shared by enqueue and replacePendingMedia, so every database write, and the scheduleSync
     * call that follows it, runs off the caller's thread in submission order.
     */
    private val EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun enqueueText(context: Context, chatId: String, text: String) {
        enqueue(
            context = context,
            chatId = chatId,
            type = "TEXT",
            text = text,
            entityMutator = { }
        )
    }

    @JvmStatic
    fun enqueueImage(context: Context, chatId: String, localUri: String) {
        // This copy runs synchronously on the calling thread before the row is built; if it fails,
        // the original URI is stored instead.
        val stableUri = persistMediaUri(context, localUri, "img")
        enqueue(
            context = context,
            chatId = chatId,
            type = "IMAGE",
            localUri = stableUri,
            entityMutator = { }
        )
    }

    @JvmStatic
    fun enqueueVoice(context: Context, chatId: String, localUri: String, voiceDuration: Long) {
        val stableUri = persistMediaUri(context, localUri, "voice")
        // The mutator runs last in enqueue, after all the defaults are set, so the voiceDuration
        // it writes is not reset by them.
        enqueue(
            context = context,
            chatId = chatId,
            type = "VOICE",
            localUri = stableUri,
            entityMutator = { it.voiceDuration = voiceDuration }
        )
    }

    private fun enqueue(
        context: Context,
        chatId: String,
        type: String,
        text: String? = null,
        localUri: String? = null,
        entityMutator: (PendingMessageEntity) -> Unit
    ) {
        val ownerId = ServerSessionStore.getEmail(context)
        // A blank owner id drops the message silently: nothing is stored and nothing is scheduled.
        if (ownerId.isBlank()) return

        val entity = PendingMessageEntity()
        entity.localId = UUID.randomUUID().toString()
        entity.chatId = chatId
        entity.ownerId = ownerId
        entity.type = type
        entity.text = text
        entity.localUri = localUri
        entity.createdAt = System.currentTimeMillis()
        // Each row lives 24 hours: created at t ms, it gets expiresAt = t + 86,400,000. After that
        // the worker deletes it whether or not it was sent.
        entity.expiresAt = entity.createdAt + TimeUnit.HOURS.toMillis(24)
        entity.retryCount = 0
        entity.status = "QUEUED"
        entity.lastError = ""
        entity.errorCode = ""
        // nextRetryAt 0 makes the row eligible on the very first worker pass, because
        // getPendingForSend requires nextRetryAt <= now.
        entity.nextRetryAt = 0L
        entityMutator(entity)

        // Scheduling comes after the insert inside the same task, so a job started by this call
        // finds the row already stored.
        EXECUTOR.execute {
            val db = PendingMessagesDb.get(context)
            db.pendingMessageDao().insert(entity)
            Log.d(TAG, "Queued pending message type=$type, id=${entity.localId}")
            scheduleSync(context)
        }
    }

    @JvmStatic
    fun scheduleSync(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The 10 s exponential backoff only governs when WorkManager reruns the job after
        // Result.retry(). The worker separately sets its own nextRetryAt on each row.
        val request = OneTimeWorkRequest.Builder(PendingMessageWorker::class.java)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
            .build()

        // KEEP leaves an already pending or running job in place, so repeated calls never stack a
        // second job.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
    }

    @JvmStatic
    fun replacePendingMedia(context: Context, localId: String, newLocalUri: String) {
        // Copies the new media, then resets the row to QUEUED with zero retries and cleared
        // errors, then schedules a send. An unknown localId updates no row.
        EXECUTOR.execute {
            val stableUri = persistMediaUri(context, newLocalUri, "replace")
            val db = PendingMessagesDb.get(context)
            db.pendingMessageDao().replaceMediaAndRequeue(localId, stableUri)
            scheduleSync(context)
        }
    }

    // Copies the media into app-private storage; falls back to the original URI if copying fails.
    private fun persistMediaUri(context: Context, sourceUri: String, prefix: String): String {
        // Declared outside the try so the finally block can close both streams whichever step
        // throws.
        var input: InputStream? = null
        var output: FileOutputStream? = null
        return try {
            val uri = Uri.parse(sourceUri)
            // A null stream from the resolver keeps the original URI, and no copy is made.
            input = context.contentResolver.openInputStream(uri) ?: return sourceUri
            val dir = File(context.filesDir, "offline_queue_media")
            if (!dir.exists() && !dir.mkdirs()) return sourceUri

            val extension = resolveExtension(context, uri, prefix)
            // The name is the prefix, the current millisecond timestamp and the extension, for
            // example img_<millis>.jpg.
            val outFile = File(dir, "${prefix}_${System.currentTimeMillis()}$extension")
            output = FileOutputStream(outFile)

            val buffer = ByteArray(8 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                output.write(buffer, 0, read)
            }
            output.flush()
            // Returns a file: URI, which deleteLocalMediaIfAny in the worker recognises and
            // removes after delivery.
            Uri.fromFile(outFile).toString()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to persist media uri for queue", e)
            // Any failure during parsing, opening or copying falls back to the caller's URI.
            sourceUri
        } finally {
            try {
                input?.close()
            } catch (_: IOException) {
            }
            try {
                output?.close()
            } catch (_: IOException) {
            }
        }
    }

    /**
     * Tries the extension in the URI path first, then the resolver's MIME type mapped through
     * MimeTypeMap, then a default chosen by prefix. Any other prefix, such as "replace", falls
     * back to .bin.
     */
    private fun resolveExtension(context: Context, uri: Uri, prefix: String): String {
        val pathExt = extensionFromPath(uri.path)
        if (pathExt.isNotEmpty()) return pathExt

        val mime = context.contentResolver.getType(uri)
        if (!TextUtils.isEmpty(mime)) {
            val fromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
            if (!TextUtils.isEmpty(fromMime)) return ".$fromMime"
        }

        return when (prefix) {
            "voice" -> ".m4a"
            "img" -> ".jpg"
            else -> ".bin"
        }
    }

    private fun extensionFromPath(path: String?): String {
        if (TextUtils.isEmpty(path)) return ""
        val value = path ?: return ""
        val idx = value.lastIndexOf('.')
        // A dot counts only if it is neither the first nor the last character and comes after the
        // last slash. For example, /x/photo.png gives .png and /x.d/file gives "". A suffix longer
        // than 10 characters, dot included, is dropped.
        return if (idx in 1 until value.length - 1 && idx > value.lastIndexOf('/')) value.substring(idx).takeIf { it.length <= 10 } ?: "" else ""
    }
}
