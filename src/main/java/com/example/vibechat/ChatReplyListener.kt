/*
 * Starts a reply when the user picks a message. It stores the target id, owner, snippet and media
 * URL on the activity, then fills the reply preview bar and focuses the message input. The
 * preview's author label and thumbnail are read back from those stored fields, so the fields must
 * be set before the preview is built.
 */
package com.example.vibechat

import android.view.View
import com.bumptech.glide.Glide
import com.example.vibechat.message.Message
import com.example.vibechat.message.MessagesAdapter
import com.example.vibechat.message.MessagesAdapterOps

class ChatReplyListener(
    private val activity: ChatActivityCoreLegacy
) : MessagesAdapter.OnMessageReplyListener {
    override fun onReply(message: Message) {
        val messageId = message.id ?: return
        // Blank ids are rejected here, so the showPreview check below is always true on this path.
        if (messageId.isBlank()) return

        activity.replyToMessageId = messageId
        activity.replyToOwnerId = message.ownerId
        activity.replyToText = ChatMessageUtils.buildReplySnippet(activity, message)
        activity.replyToMediaUrl = ChatMessageUtils.extractReplyMediaUrl(message)

        val showPreview = messageId.isNotEmpty()
        activity.binding!!.replyPreviewLayout.visibility = if (showPreview) View.VISIBLE else View.GONE
        if (showPreview) {
            // The author label is chosen in order. An own message gives the trimmed "you" string.
            // In server group or direct chats, the owner id's part before "@" is used, so
            // "user@host" gives "user", and a blank result falls back to the generic label.
            // Otherwise it uses the other user's name, then the generic label.
            val previewName = when {
                activity.currentAccountOwnerId() == activity.replyToOwnerId ->
                    activity.getString(R.string.you_prefix).trim { it <= ' ' }
                activity.isServerGroupChat() && MessagesAdapterOps.hasNonBlank(activity.replyToOwnerId) ->
                    activity.replyToOwnerId!!.substringBefore("@").ifBlank {
                        activity.getString(R.string.reply_author_other)
                    }
                activity.isServerDirectChat() && MessagesAdapterOps.hasNonBlank(activity.replyToOwnerId) ->
                    activity.replyToOwnerId!!.substringBefore("@").ifBlank {
                        activity.getString(R.string.reply_author_other)
                    }
                MessagesAdapterOps.hasNonBlank(activity.otherUserName) -> activity.otherUserName!!
                else -> activity.getString(R.string.reply_author_other)
            }
            val previewText = activity.replyToText.orEmpty()
            activity.binding!!.replyPreviewTv.text =
                activity.getString(R.string.reply_preview_format, previewName, previewText)

            // Without a media URL the thumbnail is hidden and its drawable cleared, so an image
            // from an earlier reply does not stay visible.
            if (MessagesAdapterOps.hasNonBlank(activity.replyToMediaUrl)) {
                activity.binding!!.replyPreviewIv.visibility = View.VISIBLE
                Glide.with(activity).load(activity.replyToMediaUrl).into(activity.binding!!.replyPreviewIv)
            } else {
                activity.binding!!.replyPreviewIv.visibility = View.GONE
                activity.binding!!.replyPreviewIv.setImageDrawable(null)
            }
        }
        activity.binding!!.messageEt.requestFocus()
    }
}
