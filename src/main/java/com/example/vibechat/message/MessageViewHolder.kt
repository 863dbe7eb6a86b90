/*
 * Caches the views of one message row, looking each one up once when the holder is created, so
 * binding a recycled row only reads these fields. @JvmField exposes them as plain public fields,
 * so Java callers read them directly without getters. Views declared nullable are ones the holder
 * tolerates being absent from the inflated layout, which lets rows built from different layouts
 * share this class.
 */
package com.example.vibechat.message

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.vibechat.R

class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val dayHeaderTv: TextView = itemView.findViewById(R.id.day_header_tv)
    @JvmField val messageTv: TextView = itemView.findViewById(R.id.message_tv)
    @JvmField val dateTv: TextView = itemView.findViewById(R.id.message_date_tv)
    @JvmField val voiceDurationTv: TextView = itemView.findViewById(R.id.voice_duration_tv)
    @JvmField val voiceSentTimeTv: TextView = itemView.findViewById(R.id.voice_sent_time_tv)
    @JvmField val reactionTv: TextView = itemView.findViewById(R.id.reaction_tv)
    @JvmField val threadInfoTv: TextView = itemView.findViewById(R.id.thread_info_tv)
    @JvmField val replyPreviewTv: TextView = itemView.findViewById(R.id.reply_preview_tv)
    @JvmField val forwardedTv: TextView = itemView.findViewById(R.id.forwarded_tv)
    /**
     * Unlike the text views above, this one is nullable, so callers must null-check it before use.
     */
    @JvmField val authorTv: TextView? = itemView.findViewById(R.id.author_tv)
    @JvmField val replyPreviewContainer: View = itemView.findViewById(R.id.reply_preview_container)
    @JvmField val replyPreviewIv: ImageView = itemView.findViewById(R.id.reply_preview_iv)
    @JvmField val selectionIv: ImageView = itemView.findViewById(R.id.selection_iv)
    @JvmField val bubbleLayout: View = itemView.findViewById(R.id.bubble_layout)
    @JvmField val bubbleTail: View = itemView.findViewById(R.id.bubble_tail)
    @JvmField val messageIv: ImageView = itemView.findViewById(R.id.message_iv)
    @JvmField val playBtn: ImageView = itemView.findViewById(R.id.play_btn)
    @JvmField val imageContainer: View = itemView.findViewById(R.id.image_container)
    @JvmField val voiceLayout: View = itemView.findViewById(R.id.voice_layout)
    /**
     * The waveform, poll and pending-action views below are also optional, so binding code has to
     * skip them when a layout lacks them.
     */
    @JvmField val voiceWaveformView: VoiceWaveformView? = itemView.findViewById(R.id.voice_waveform_view)
    @JvmField val pollContainer: View? = itemView.findViewById(R.id.poll_container)
    @JvmField val pollQuestionTv: TextView? = itemView.findViewById(R.id.poll_question_tv)
    @JvmField val pollMetaTv: TextView? = itemView.findViewById(R.id.poll_meta_tv)
    @JvmField val pollOptionsContainer: LinearLayout? = itemView.findViewById(R.id.poll_options_container)
    @JvmField val pendingActionsLayout: LinearLayout? = itemView.findViewById(R.id.pending_actions_layout)
    @JvmField val pendingPrimaryActionTv: TextView? = itemView.findViewById(R.id.pending_primary_action_tv)
    @JvmField val pendingSecondaryActionTv: TextView? = itemView.findViewById(R.id.pending_secondary_action_tv)
    @JvmField val uploadPb: ProgressBar = itemView.findViewById(R.id.upload_pb)
    @JvmField val voiceUploadPb: ProgressBar = itemView.findViewById(R.id.voice_upload_pb)
    /**
     * This is the only mutable field and is not tied to a view. It starts null and is left for
     * binding code to set, so a recycled holder keeps whatever value its previous binding stored
     * until that value is overwritten.
     */
    @JvmField var boundVoiceUrl: String? = null
}
