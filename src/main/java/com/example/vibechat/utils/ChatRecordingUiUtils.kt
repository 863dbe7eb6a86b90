/*
 * Switches the chat composer between its recording and idle looks. applyRecordingUiState shows the
 * record bar, hides the text field and camera button, restyles the action mic button, and starts
 * or stops looping view animations. showRecordingCancelState only swaps the cancel hint text while
 * a recording is in progress. applyStopRecordingUi returns to the idle look first and then hands
 * the composer buttons to ChatComposerUtils. Every entry point does nothing when the binding is
 * null.
 */
package com.example.vibechat.utils

import android.content.res.ColorStateList
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import androidx.core.content.ContextCompat
import com.example.vibechat.ChatComposerUtils
import com.example.vibechat.R
import com.example.vibechat.databinding.ActivityChatBinding

object ChatRecordingUiUtils {
    /**
     * Works the same way in both directions, so calling it with false fully undoes a call with
     * true: colors, scale, hint text and animations are all reset.
     */
    @JvmStatic
    fun applyRecordingUiState(binding: ActivityChatBinding?, recording: Boolean) {
        if (binding == null) return
        binding.recordBarLayout.visibility = if (recording) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the text field's layout space, so the composer row does
        // not reflow while the record bar is shown.
        binding.messageEt.visibility = if (recording) View.INVISIBLE else View.VISIBLE
        binding.cameraBtn.visibility = if (recording) View.GONE else View.VISIBLE
        // In both states the action mic button is forced visible and the plain mic button hidden;
        // any other arrangement must come from a later call such as updateComposerActionState.
        binding.composerActionMicBtn.visibility = View.VISIBLE
        binding.micBtn.visibility = View.GONE
        // Reset on every call so a release-to-cancel hint left by showRecordingCancelState does
        // not carry over into the next recording or the idle state.
        binding.recordCancelHintTv.text = binding.root.context.getString(R.string.record_swipe_cancel_hint)
        if (recording) {
            binding.composerActionMicBtn.setBackgroundResource(R.drawable.recording_mic_button_bg)
            binding.composerActionMicBtn.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(binding.root.context, android.R.color.white)
            )
            binding.composerActionMicBtn.alpha = 1f
            // The pulse animation scales on top of this, so the button peaks at about 1.18 × 1.08
            // ≈ 1.27 of its normal size.
            binding.composerActionMicBtn.scaleX = 1.18f
            binding.composerActionMicBtn.scaleY = 1.18f
        } else {
            binding.composerActionMicBtn.setBackgroundResource(R.drawable.composer_button_modern)
            binding.composerActionMicBtn.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(binding.root.context, R.color.black)
            )
            // Alpha and scale go back to 1 so an enlarged recording button never stays enlarged
            // after recording ends.
            binding.composerActionMicBtn.alpha = 1f
            binding.composerActionMicBtn.scaleX = 1f
            binding.composerActionMicBtn.scaleY = 1f
        }
        if (recording) {
            startRecordingAnimations(binding)
        } else {
            stopRecordingAnimations(binding)
        }
    }

    /**
     * Meant to be called repeatedly during the swipe gesture; true picks the release-to-cancel
     * hint, false goes back to the swipe hint, and nothing else in the layout changes.
     */
    @JvmStatic
    fun showRecordingCancelState(binding: ActivityChatBinding?, canceling: Boolean) {
        if (binding == null) return
        binding.recordCancelHintTv.text = binding.root.context.getString(
            if (canceling) R.string.record_release_cancel_hint else R.string.record_swipe_cancel_hint
        )
    }

    /**
     * Order matters: applyRecordingUiState forces the mic button on, and updateComposerActionState
     * runs afterwards so it has the last word on which composer buttons fit the current input.
     */
    @JvmStatic
    fun applyStopRecordingUi(binding: ActivityChatBinding?) {
        applyRecordingUiState(binding, false)
        if (binding != null) {
            ChatComposerUtils.updateComposerActionState(binding)
        }
    }

    private fun startRecordingAnimations(binding: ActivityChatBinding) {
        // Fades the recording dot between 35% and full opacity, 700 ms each way, so one full blink
        // takes 1.4 s and loops until cleared.
        val blink = AlphaAnimation(0.35f, 1f).apply {
            duration = 700L
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
        binding.recordingDotView.startAnimation(blink)

        // Combines a gentle grow to 1.08 with a fade from 0.86 to full, both 900 ms each way and
        // looping, so the button breathes while recording.
        val pulseSet = AnimationSet(true).apply {
            // Pivots at half the view's own width and height, so the button grows from its center
            // instead of its top-left corner.
            val scale = ScaleAnimation(
                1f, 1.08f,
                1f, 1.08f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 900L
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            }
            addAnimation(scale)
            addAnimation(AlphaAnimation(0.86f, 1f).apply {
                duration = 900L
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            })
        }
        binding.composerActionMicBtn.startAnimation(pulseSet)
    }

    /**
     * The animations repeat forever, so they must be cleared explicitly or they keep running after
     * recording stops.
     */
    private fun stopRecordingAnimations(binding: ActivityChatBinding) {
        binding.recordingDotView.clearAnimation()
        binding.composerActionMicBtn.clearAnimation()
    }
}
