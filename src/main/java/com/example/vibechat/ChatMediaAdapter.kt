/*
 * Shows a list of media entries as RecyclerView rows, each with a thumbnail, a type label and, for
 * some types, a second line of text. onCreateViewHolder inflates one row binding per holder.
 * onBindViewHolder passes the item at a position to that holder and routes a row tap back to the
 * caller's callback. The holder then fills its views according to the item's type. Because holders
 * are recycled, each branch of bind sets the label, the second line's visibility, the thumbnail
 * image and the thumbnail background, so nothing from a previously shown item stays visible.
 */
package com.example.vibechat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.vibechat.databinding.ItemChatMediaBinding

/**
 * The adapter reads items only by position and size; onClick receives the MediaItem of the row
 * that was tapped.
 */
class ChatMediaAdapter(
    private val items: List<MediaItem>,
    private val onClick: (MediaItem) -> Unit
) : RecyclerView.Adapter<ChatMediaAdapter.MediaViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val binding =
            ItemChatMediaBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MediaViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        // The listener is replaced on every bind, so a recycled row reports the item now bound to
        // it rather than the one it showed earlier.
        holder.itemView.setOnClickListener {
            onClick(item)
        }
    }

    override fun getItemCount(): Int = items.size

    class MediaViewHolder(private val binding: ItemChatMediaBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: MediaItem) {
            // Cancels any pending Glide request on this thumbnail first, so a slow load for an
            // earlier item cannot land after the view has been rebound to a voice, document or
            // link icon.
            Glide.with(binding.root).clear(binding.mediaThumb)
            when (item.type) {
                MediaType.IMAGE -> {
                    binding.mediaTypeTv.text = binding.root.context.getString(R.string.media_photo)
                    binding.mediaSubTv.visibility = View.GONE
                    Glide.with(binding.root).load(item.url).into(binding.mediaThumb)
                    // Colour 0 is fully transparent; it removes the tint that a voice, document or
                    // link row may have left on this recycled view.
                    binding.mediaThumb.setBackgroundColor(0)
                }

                MediaType.GIF -> {
                    binding.mediaTypeTv.text = binding.root.context.getString(R.string.media_gif)
                    binding.mediaSubTv.visibility = View.GONE
                    Glide.with(binding.root).load(item.url).into(binding.mediaThumb)
                    binding.mediaThumb.setBackgroundColor(0)
                }

                // Voice, document and link rows show a fixed drawable on a coloured background
                // instead of a loaded image, and always show the second text line.
                MediaType.VOICE -> {
                    binding.mediaTypeTv.text =
                        binding.root.context.getString(R.string.media_voice_item)
                    binding.mediaSubTv.visibility = View.VISIBLE
                    binding.mediaSubTv.text = formatDuration(item.durationMs)
                    binding.mediaThumb.setImageResource(R.drawable.baseline_play_arrow_24)
                    binding.mediaThumb.setBackgroundColor(
                        ContextCompat.getColor(binding.root.context, R.color.chat_datetime_teal)
                    )
                }

                MediaType.DOC -> {
                    binding.mediaTypeTv.text = binding.root.context.getString(R.string.media_doc)
                    binding.mediaSubTv.visibility = View.VISIBLE
                    binding.mediaSubTv.text = item.title
                    binding.mediaThumb.setImageResource(R.drawable.ic_archive_24)
                    binding.mediaThumb.setBackgroundColor(
                        ContextCompat.getColor(binding.root.context, R.color.light_grey)
                    )
                }

                MediaType.LINK -> {
                    binding.mediaTypeTv.text = binding.root.context.getString(R.string.media_link)
                    binding.mediaSubTv.visibility = View.VISIBLE
                    binding.mediaSubTv.text = item.title
                    binding.mediaThumb.setImageResource(R.drawable.baseline_chat_24)
                    binding.mediaThumb.setBackgroundColor(
                        ContextCompat.getColor(binding.root.context, R.color.light_grey)
                    )
                }
            }
        }

        /**
         * Converts milliseconds to whole minutes and zero-padded seconds, and zero or negative
         * values show as 0:00. For example, 75500 ms gives 75 s, shown as 1:15, and 3600000 ms
         * gives 60:00 because hours are never split out.
         */
        private fun formatDuration(durationMs: Long): String {
            val totalSeconds = if (durationMs > 0) durationMs / 1000 else 0
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60
            return String.format("%d:%02d", minutes, seconds)
        }
    }
}
