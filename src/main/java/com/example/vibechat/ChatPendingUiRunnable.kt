/*
 * Builds a runnable that reposts itself: each run calls refresh and then reschedules itself after
 * PENDING_UI_REFRESH_MS, until it is removed from the handler.
 */
package com.example.vibechat

import android.os.Handler
import kotlin.jvm.JvmStatic

object ChatPendingUiRunnable {
    @JvmStatic
    fun create(owner: Any, handler: Handler, refresh: Runnable): Runnable {
        return object : Runnable {
            override fun run() {
                refresh.run()
                handler.postDelayed(this, ChatTimingConstants.PENDING_UI_REFRESH_MS)
            }
        }
    }
}
