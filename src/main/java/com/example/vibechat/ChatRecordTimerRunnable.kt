/*
 * Starts a once-per-second clock that shows the elapsed recording time as minutes:seconds in a
 * TextView. All three inputs are read again on every tick, so the caller controls the clock by
 * changing the recording flag or the view.
 */
package com.example.vibechat

import android.os.Handler
import android.widget.TextView
import java.util.Locale

object ChatRecordTimerRunnable {
    @JvmStatic
    fun start(
        handler: Handler,
        isRecordingProvider: () -> Boolean,
        startedAtProvider: () -> Long,
        timerViewProvider: () -> TextView?
    ) {
        // The first tick is posted right away, so the label updates without waiting a second.
        handler.post(object : Runnable {
            override fun run() {
                val recording = isRecordingProvider()
                val timerView = timerViewProvider()
                if (recording && timerView != null) {
                    // Whole seconds since the start time. For example, 75,500 ms gives 75, shown
                    // as "1:15". Minutes are not capped, so 3,600 s shows "60:00".
                    val elapsed = ((System.currentTimeMillis() - startedAtProvider()) / 1000).toInt()
                    timerView.text = String.format(
                        Locale.getDefault(),
                        "%d:%02d",
                        elapsed / 60,
                        elapsed % 60
                    )
                    // Rescheduling happens only while recording and with a view present. Once
                    // either check fails, the loop ends by itself.
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }
}
