/*
 * Handles adapter actions on queued offline messages: retry, delete and replace. Retry and delete
 * run their storage work on the activity's pending executor. Only when that work succeeds does it
 * post a toast to the UI thread and refresh the merged message list. Replace stores the local id
 * on the activity before launching a content picker, so the id is already set when the picker
 * returns.
 */
package com.example.vibechat

import com.example.vibechat.message.Message
import com.example.vibechat.message.MessagesAdapter
import com.example.vibechat.message.MessagesAdapterOps
import com.example.vibechat.queue.OfflineQueueManager

class ChatPendingActionListener(
    private val activity: ChatActivityCoreLegacy
) : MessagesAdapter.OnPendingActionListener {
    override fun onRetryPending(message: Message) {
        // A null id gives nothing to look up in the queue, so the tap does nothing.
        val localId = message.id ?: return
        activity.pendingExecutor.execute {
            val ok = ChatPendingActions.retryPending(activity.applicationContext, localId)
            if (!ok) return@execute
            // Sync is scheduled only after a successful retry. A false result skips the sync, the
            // toast and the refresh.
            OfflineQueueManager.scheduleSync(activity.applicationContext)
            activity.runOnUiThread { ChatToastUiUtils.showRetryQueued(activity) }
            activity.refreshMergedMessages()
        }
    }

    override fun onDeletePending(message: Message) {
        val localId = message.id ?: return
        activity.pendingExecutor.execute {
            val ok = ChatPendingActions.deletePending(activity.applicationContext, localId)
            if (!ok) return@execute
            activity.runOnUiThread { ChatToastUiUtils.showRemovedFromQueue(activity) }
            activity.refreshMergedMessages()
        }
    }

    override fun onReplacePending(message: Message) {
        val localId = message.id ?: return
        if (!MessagesAdapterOps.hasNonBlank(localId)) return
        val isAudio = MessagesAdapterOps.hasNonBlank(message.voiceUrl)
        activity.replacePendingLocalId = localId
        activity.pendingReplacePickerLauncher.launch(if (isAudio) "audio/*" else "image/*")
    }
}
