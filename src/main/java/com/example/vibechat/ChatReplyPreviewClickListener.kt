/*
 * Scrolls the list to the original message when a reply quote is tapped. If the adapter has no
 * position for that id, it shows a not-found toast instead.
 */
package com.example.vibechat

import androidx.recyclerview.widget.LinearLayoutManager
import com.example.vibechat.message.MessagesAdapter

class ChatReplyPreviewClickListener(
    private val activity: ChatActivityCoreLegacy
) : MessagesAdapter.OnReplyPreviewClickListener {
    override fun onReplyPreviewClick(replyToMessageId: String) {
        val adapter = activity.messagesAdapter ?: return
        val position = adapter.findPositionByMessageId(replyToMessageId)
        if (position < 0) {
            ChatToastUiUtils.showReplySourceNotFound(activity)
            return
        }
        // It scrolls first so the row gets laid out. After 80 ms it places the row 120 px below
        // the top and highlights it, giving the first scroll time to settle.
        activity.binding!!.messagesRv.scrollToPosition(position)
        activity.binding!!.messagesRv.postDelayed({
            val lm = activity.binding!!.messagesRv.layoutManager as? LinearLayoutManager
            lm?.scrollToPositionWithOffset(position, 120)
            activity.messagesAdapter?.highlightMessageById(replyToMessageId)
        }, 80)
    }
}
