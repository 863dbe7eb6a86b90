/*
 * Gives feedback on the chat screen when a message is queued offline: a short toast, then two
 * caller-supplied callbacks that scroll and refresh. The image and voice helpers first hand the
 * item to OfflineQueueManager and show the feedback only after that call returns.
 */
package com.example.vibechat

import android.content.Context
import android.widget.Toast
import com.example.vibechat.queue.OfflineQueueManager

object ChatQueueUiUtils {
    @JvmStatic
    fun showQueuedOffline(context: Context) {
        Toast.makeText(context, R.string.message_queued_offline, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun notifyQueuedAndRefresh(
        context: Context,
        onForceScroll: Runnable,
        onRefresh: Runnable
    ) {
        // The callbacks run synchronously on the calling thread, scroll before refresh. A Toast
        // needs a thread with a Looper, normally the main thread.
        showQueuedOffline(context)
        onForceScroll.run()
        onRefresh.run()
    }

    @JvmStatic
    fun enqueueImageAndRefresh(
        context: Context,
        chatId: String,
        localUri: String,
        onForceScroll: Runnable,
        onRefresh: Runnable
    ) {
        // The queue call runs before the toast and refresh, so any exception it throws skips the
        // feedback.
        OfflineQueueManager.enqueueImage(context, chatId, localUri)
        notifyQueuedAndRefresh(context, onForceScroll = onForceScroll, onRefresh = onRefresh)
    }

    @JvmStatic
    fun enqueueVoiceAndRefresh(
        context: Context,
        chatId: String,
        localUri: String,
        durationMs: Long,
        onForceScroll: Runnable,
        onRefresh: Runnable
    ) {
        OfflineQueueManager.enqueueVoice(context, chatId, localUri, durationMs)
        notifyQueuedAndRefresh(context, onForceScroll = onForceScroll, onRefresh = onRefresh)
    }
}
