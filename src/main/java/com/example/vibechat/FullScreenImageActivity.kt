/*
 * Shows one or more images full screen in a swipeable pager, with an "n / total" counter and a
 * close button. onCreate takes image URLs from the intent, preferring the list extra over the
 * single URL, and finishes at once when there are none. Otherwise it clamps the start index,
 * installs the pager adapter and keeps the counter in step through a page-change callback. Each
 * page is a ZoomImageView filled by Glide, and while that view reports a zoom or pan gesture,
 * swiping between pages is switched off.
 */
package com.example.vibechat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.example.vibechat.databinding.ActivityFullScreenImageBinding
import com.example.vibechat.databinding.ItemFullScreenImagePageBinding
import com.example.vibechat.view.ZoomImageView
import kotlin.math.max
import kotlin.math.min

class FullScreenImageActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFullScreenImageBinding
    /**
     * Filled only in onCreate, then read by both the adapter and updateCounter, whose total comes
     * from this list's size.
     */
    private val imageUrls = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFullScreenImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AppStyleHelper.applyFullScreenImageStyle(this, binding)

        val imageUrlsFromIntent = intent.getStringArrayListExtra("imageUrls")
        val single = intent.getStringExtra("imageUrl")
        // Negative indices become 0 here; the upper bound can only be clamped once the URL count
        // is known.
        val startIndex = max(0, intent.getIntExtra("startIndex", 0))

        // The single "imageUrl" extra is used only when the "imageUrls" list is missing or empty.
        if (!imageUrlsFromIntent.isNullOrEmpty()) {
            imageUrls.addAll(imageUrlsFromIntent)
        } else if (!single.isNullOrEmpty()) {
            imageUrls.add(single)
        }

        // Returning here skips adapter setup, because there is no page to show.
        if (imageUrls.isEmpty()) {
            finish()
            return
        }

        binding.fullScreenPager.adapter = FullScreenPagerAdapter(imageUrls)
        // The list is non-empty here, so size - 1 is at least 0; for example, startIndex 7 with 3
        // URLs gives 2.
        val safeStart = min(startIndex, imageUrls.size - 1)
        binding.fullScreenPager.setCurrentItem(safeStart, false)
        // The counter is set directly for the starting page; later pages update it through
        // onPageSelected.
        updateCounter(safeStart)

        binding.fullScreenPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateCounter(position)
            }
        })

        binding.closeBtn.setOnClickListener {
            finish()
        }
    }

    private fun updateCounter(position: Int) {
        val total = imageUrls.size
        // A single image has no counter to show.
        if (total <= 1) {
            binding.pagerCounterTv.visibility = View.GONE
        } else {
            binding.pagerCounterTv.visibility = View.VISIBLE
            // Positions are 0-based, so position 0 of 3 shows "1 / 3".
            binding.pagerCounterTv.text = "${position + 1} / ${imageUrls.size}"
        }
    }

    override fun onResume() {
        super.onResume()
        AppStyleHelper.applyFullScreenImageStyle(this, binding)
    }

    /**
     * An inner class, so page gestures can reach the activity's binding and toggle pager input.
     */
    private inner class FullScreenPagerAdapter(
        private val urls: List<String>
    ) : RecyclerView.Adapter<FullScreenPagerAdapter.PageViewHolder>() {

        inner class PageViewHolder(binding: ItemFullScreenImagePageBinding) : RecyclerView.ViewHolder(binding.root) {
            val imageView = binding.pageImageIv
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val binding = ItemFullScreenImagePageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return PageViewHolder(binding)
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            // Holders are recycled, so zoom state left over from an earlier page is cleared before
            // the new URL loads.
            holder.imageView.resetZoom()
            // Block paging swipes while the image is handling a zoom/pan gesture
            holder.imageView.setOnGestureStateChangedListener(object : ZoomImageView.OnGestureStateChangedListener {
                override fun onGestureStateChanged(blockParentPaging: Boolean) {
                    // While blockParentPaging is true, user swipes on the pager are disabled;
                    // false turns them back on.
                    binding.fullScreenPager.isUserInputEnabled = !blockParentPaging
                }
            })
            Glide.with(holder.itemView.context)
                .load(urls[position])
                .into(holder.imageView)
        }

        override fun getItemCount(): Int = urls.size
    }
}
