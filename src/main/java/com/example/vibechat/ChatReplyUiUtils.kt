/*
 * Hides the chat screen's reply preview bar and its thumbnail and clears the thumbnail image. A
 * null binding is ignored.
 */
package com.example.vibechat

import android.view.View
import com.example.vibechat.databinding.ActivityChatBinding

object ChatReplyUiUtils {
    @JvmStatic
    fun clearReplyPreview(binding: ActivityChatBinding?) {
        if (binding == null) return
        binding.replyPreviewLayout.visibility = View.GONE
        binding.replyPreviewIv.visibility = View.GONE
        // A null drawable releases the previous image, so a later preview cannot show a stale
        // thumbnail.
        binding.replyPreviewIv.setImageDrawable(null)
    }
}
