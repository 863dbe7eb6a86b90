/*
 * The adapter holds the ArrayList the caller passed, not a copy, so every removal here also
 * changes the caller's list. onChanged fires after each removal so the caller can react, for
 * example by hiding the strip when it empties.
 */
package com.example.vibechat

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.vibechat.databinding.ItemSelectedImagePreviewBinding

/** Previews of the images picked for sending; the remove button drops one and reports the change. */
class SelectedImagesAdapter(
    private val context: Context,
    private val items: ArrayList<Uri>,
    private val onChanged: () -> Unit
) : RecyclerView.Adapter<SelectedImagesAdapter.ImageViewHolder>() {

    class ImageViewHolder(val binding: ItemSelectedImagePreviewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder =
        ImageViewHolder(ItemSelectedImagePreviewBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        /**
         * Each URI is loaded and center-cropped to fill its square.
         */
        Glide.with(context).load(items[position]).centerCrop().into(holder.binding.selectedImageIv)
        holder.binding.removeSelectedImageBtn.setOnClickListener {
            // The position is read at click time instead of capturing position, because earlier
            // removals shift the indices. NO_POSITION means the holder is mid-removal, so the
            // click is ignored.
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            items.removeAt(pos)
            // Only the removed row is announced; RecyclerView shifts the remaining rows itself.
            notifyItemRemoved(pos)
            onChanged()
        }
    }

    override fun getItemCount(): Int = items.size
}
