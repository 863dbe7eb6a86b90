/*
 * Shared delays in milliseconds: 1.5 seconds and 5 seconds.
 */
package com.example.vibechat

object ChatTimingConstants {
    const val PENDING_UI_REFRESH_MS = 1_500L
    const val TYPING_RESET_DELAY_MS = 5_000L
}
