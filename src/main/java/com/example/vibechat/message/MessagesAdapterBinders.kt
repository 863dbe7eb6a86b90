/*
 * Binds three optional parts of a chat message row onto a MessageViewHolder: action buttons for
 * locally queued messages, the quoted-reply preview with its thumbnail, and the forwarded-from
 * label. Each public binder returns early if the holder lacks the views it needs. It then resets
 * those views before filling them, so a reused holder never keeps the previous message's text,
 * image or click listener. Button and preview taps go back to listener interfaces from
 * MessagesAdapterCore, while the forwarded label only shows a toast. The binders share no state
 * and can be called in any order.
 */
package com.example.vibechat.message

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.example.vibechat.R

object MessagesAdapterBinders {
    @JvmStatic
    fun bindPendingActions(
        holder: MessageViewHolder,
        context: Context,
        message: Message,
        pendingActionListener: MessagesAdapterCore.OnPendingActionListener?
    ) {
        val container = holder.pendingActionsLayout ?: return
        val primaryButton = holder.pendingPrimaryActionTv ?: return
        val secondaryButton = holder.pendingSecondaryActionTv ?: return

        // Resetting first means a row rebound to a sent message, or bound with no listener, shows
        // no buttons and fires no stale callbacks.
        container.visibility = View.GONE
        primaryButton.setOnClickListener(null)
        secondaryButton.setOnClickListener(null)
        if (!message.localOnly || pendingActionListener == null) {
            return
        }

        // A null status becomes empty and, like any unlisted status, matches no branch, so the
        // container stays hidden. For example, "FAILED" shows Retry plus Remove, while "SENDING"
        // shows only Remove.
        when (message.localStatus.orEmpty()) {
            "INVALID_MEDIA" -> {
                container.visibility = View.VISIBLE
                primaryButton.setText(R.string.replace_media_file)
                secondaryButton.setText(R.string.remove_from_queue)
                primaryButton.setOnClickListener { pendingActionListener.onReplacePending(message) }
                secondaryButton.setOnClickListener { pendingActionListener.onDeletePending(message) }
                // Visibility is set explicitly because the QUEUED/SENDING branch may have hidden
                // this button on the same holder earlier.
                secondaryButton.visibility = View.VISIBLE
            }
            "FAILED" -> {
                container.visibility = View.VISIBLE
                primaryButton.setText(R.string.retry_send)
                secondaryButton.setText(R.string.remove_from_queue)
                primaryButton.setOnClickListener { pendingActionListener.onRetryPending(message) }
                secondaryButton.setOnClickListener { pendingActionListener.onDeletePending(message) }
                secondaryButton.visibility = View.VISIBLE
            }
            "QUEUED", "SENDING" -> {
                container.visibility = View.VISIBLE
                primaryButton.setText(R.string.remove_from_queue)
                secondaryButton.visibility = View.GONE
                primaryButton.setOnClickListener { pendingActionListener.onDeletePending(message) }
            }
        }
    }

    @JvmStatic
    fun bindReplyPreview(
        context: Context,
        holder: MessageViewHolder,
        message: Message,
        currentUserId: String,
        replyPreviewClickListener: MessagesAdapterCore.OnReplyPreviewClickListener?
    ) {
        val replyPreviewTv = holder.replyPreviewTv ?: return
        val replyPreviewContainer = holder.replyPreviewContainer ?: return
        val replyToText = message.replyToText
        // With no quoted text there is no preview, and the thumbnail's drawable and background are
        // cleared so a recycled row can't show the old image or voice background.
        if (replyToText.isNullOrBlank()) {
            replyPreviewContainer.visibility = View.GONE
            holder.replyPreviewIv?.let { imageView ->
                imageView.visibility = View.GONE
                imageView.setImageDrawable(null)
                imageView.setBackgroundResource(0)
            }
            return
        }

        // Replies to the current user's own message use the trimmed "you" prefix. Otherwise the
        // owner name is used, falling back to a generic author string when the name is null or
        // blank.
        val authorLabel =
            if (currentUserId == message.replyToOwnerId) context.getString(R.string.you_prefix).trim()
            else message.replyToOwnerName?.takeIf { it.isNotBlank() } ?: context.getString(R.string.reply_author_other)
        replyPreviewTv.text = context.getString(R.string.reply_preview_format, authorLabel, replyToText)
        replyPreviewContainer.visibility = View.VISIBLE
        val repliedMessageId = message.replyToMessageId
        // The replied-to id is captured at bind time, and a null or blank id makes the tap a no-op
        // instead of calling the listener.
        replyPreviewContainer.setOnClickListener {
            if (!repliedMessageId.isNullOrBlank()) {
                replyPreviewClickListener?.onReplyPreviewClick(repliedMessageId)
            }
        }

        holder.replyPreviewIv?.let { imageView ->
            val replyMediaUrl = message.replyToMediaUrl
            val isVoiceReply = isVoiceReplyPreview(context, replyToText)
            val density = context.resources.displayMetrics.density
            // Sizes are given in dp and converted to pixels by screen density. For example, at
            // density 2.0 the thumbnail is 104 px square with 12 px margins.
            val thumbSizePx = (52f * density).toInt()
            val marginPx = (6f * density).toInt()
            (replyPreviewContainer as? LinearLayout)?.orientation = LinearLayout.HORIZONTAL
            // Existing LinearLayout params are reused if present, else new ones are made. Width 0
            // with weight 1 lets the text fill whatever space the fixed-size thumbnail leaves.
            val replyTextParams = replyPreviewTv.layoutParams as? LinearLayout.LayoutParams
                ?: LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            replyTextParams.width = 0
            replyTextParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            replyTextParams.weight = 1f
            replyTextParams.marginStart = 0
            replyTextParams.marginEnd = 0
            replyPreviewTv.layoutParams = replyTextParams

            // A media URL takes priority, then a voice-message label; anything else hides the
            // thumbnail.
            if (!replyMediaUrl.isNullOrEmpty()) {
                val thumbParams = LinearLayout.LayoutParams(thumbSizePx, thumbSizePx).apply {
                    marginStart = marginPx
                    marginEnd = marginPx
                }
                imageView.layoutParams = thumbParams
                imageView.setBackgroundResource(0)
                imageView.setPadding(0, 0, 0, 0)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.visibility = View.VISIBLE
                Glide.with(context).load(replyMediaUrl).into(imageView)
            } else if (isVoiceReply) {
                val thumbParams = LinearLayout.LayoutParams(thumbSizePx, thumbSizePx).apply {
                    marginStart = marginPx
                    marginEnd = marginPx
                }
                imageView.layoutParams = thumbParams
                imageView.visibility = View.VISIBLE
                imageView.setBackgroundResource(R.drawable.voice_play_button_bg)
                val iconPadding = (12f * density).toInt()
                imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                // Clearing through Glide cancels any pending load into this view, so a late image
                // from an earlier bind can't replace the play icon.
                Glide.with(context).clear(imageView)
                imageView.setImageResource(R.drawable.baseline_play_arrow_24)
            } else {
                val thumbParams = LinearLayout.LayoutParams(thumbSizePx, thumbSizePx).apply {
                    marginStart = marginPx
                    marginEnd = (8f * density).toInt()
                }
                imageView.layoutParams = thumbParams
                // Layout params are still assigned, with an 8 dp end margin, even though the view
                // is hidden.
                imageView.visibility = View.GONE
                imageView.setImageDrawable(null)
                imageView.setBackgroundResource(0)
            }
        }
    }

    /**
     * Compares the trimmed text case-insensitively with the localized voice preview string and two
     * fixed literal labels. This lets a quoted voice message be recognized even when the stored
     * label doesn't match the current localized string.
     */
    private fun isVoiceReplyPreview(context: Context, replyText: String): Boolean {
        val normalized = replyText.trim()
        if (normalized.isBlank()) return false
        return normalized.equals(context.getString(R.string.preview_voice), ignoreCase = true) ||
            normalized.equals("[Голосовое]", ignoreCase = true) ||
            normalized.equals("[Voice message]", ignoreCase = true)
    }

    @JvmStatic
    fun bindForwardedInfo(
        context: Context,
        holder: MessageViewHolder,
        message: Message
    ) {
        val forwardedTv = holder.forwardedTv ?: return
        // The click listener is removed along with hiding, so a reused row can't show a toast for
        // an earlier forwarded message.
        if (!message.forwarded) {
            forwardedTv.visibility = View.GONE
            forwardedTv.setOnClickListener(null)
            return
        }

        // A null or blank sender name falls back to the unknown-user string, and the same resolved
        // name feeds both the label and the toast.
        val forwardFromName = message.forwardFromName?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.unknown_user)
        forwardedTv.text = context.getString(R.string.forwarded_from_format, forwardFromName)
        forwardedTv.visibility = View.VISIBLE
        forwardedTv.setOnClickListener {
            Toast.makeText(
                context,
                context.getString(R.string.forwarded_from_name_format, forwardFromName),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
