/*
 * Feeds GIF search results to an AdapterView, one row per GifItem. Each row shows an animated,
 * centre-cropped Glide preview and the item's title, or the constructor's default title when the
 * item has none.
 */
package com.example.vibechat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.vibechat.message.MessagesAdapterOps

class GifResultsAdapter(
    private val context: Context,
    private val items: List<GifItem>,
    private val defaultTitle: String
) : BaseAdapter() {
    override fun getCount(): Int = items.size
    override fun getItem(position: Int): Any = items[position]
    /**
     * The position doubles as the id, so ids follow list order and do not stay attached to a
     * particular item.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is; only a missing one is inflated, with attach false so the
        // parent adds it.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gif_result, parent, false)
        val item = items[position]
        val preview = view.findViewById<ImageView>(R.id.gif_preview_iv)
        val title = view.findViewById<TextView>(R.id.gif_title_tv)
        // Any title that hasNonBlank rejects is replaced by defaultTitle.
        title.text = if (MessagesAdapterOps.hasNonBlank(item.title)) item.title else defaultTitle

        Glide.with(context)
            .asGif()
            .load(item.url)
            .centerCrop()
            .into(preview)
        return view
    }
}
