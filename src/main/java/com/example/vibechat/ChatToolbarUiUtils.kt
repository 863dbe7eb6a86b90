/*
 * Resizes the chat toolbar's back button, overflow button, profile image and two text labels into
 * three buckets chosen from the current configuration's screenWidthDp.
 */
package com.example.vibechat

import android.content.Context
import android.util.TypedValue

import com.example.vibechat.databinding.ActivityChatBinding

object ChatToolbarUiUtils {
    @JvmStatic
    fun applyAdaptiveToolbarSizing(context: Context, binding: ActivityChatBinding) {
        val screenWidthDp = context.resources.configuration.screenWidthDp
        // The buckets overlap: 320 dp or less is both tiny and narrow, and each when block tests
        // isTiny first. For a 360 dp screen only isNarrow holds, which gives 42 dp buttons, a 38
        // dp avatar, a 15 sp name and an 11 sp status.
        val isNarrow = screenWidthDp <= 412
        val isTiny = screenWidthDp <= 320

        val iconButtonDp = when {
            isTiny -> 44
            isNarrow -> 42
            else -> 40
        }
        val profileSizeDp = when {
            isTiny -> 38
            isNarrow -> 38
            else -> 40
        }
        val usernameSp = when {
            isTiny -> 15f
            isNarrow -> 15f
            else -> 16f
        }
        val statusSp = when {
            isTiny -> 11f
            isNarrow -> 11f
            else -> 12f
        }

        ChatUiUtils.setSquareSize(binding.backBtn, ChatUiUtils.dp(context, iconButtonDp))
        ChatUiUtils.setSquareSize(binding.chatOverflowBtn, ChatUiUtils.dp(context, iconButtonDp))
        ChatUiUtils.setSquareSize(binding.profileIv, ChatUiUtils.dp(context, profileSizeDp))
        binding.usernameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, usernameSp)
        binding.statusTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusSp)
    }
}
