package com.example.vibechat

import android.view.View
import com.example.vibechat.databinding.ActivityChatBinding

object ChatComposerUtils {
    // Typed text shows the send button; an empty field shows the mic.
    @JvmStatic
    fun updateComposerActionState(binding: ActivityChatBinding) {
        // Whitespace-only text counts as empty, so the mic stays shown and the send button stays
        // hidden.
        val hasText = !binding.messageEt.text?.toString().isNullOrBlank()
        binding.composerActionSendBtn.visibility = if (hasText) View.VISIBLE else View.GONE
        binding.composerActionMicBtn.visibility = if (hasText) View.GONE else View.VISIBLE
    }
}
