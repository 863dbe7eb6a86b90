package com.example.vibechat

import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper until the app's background HTTP callbacks have posted what [done] waits for; the looper's
 * clock moves on with the wait, so the app's own delayed posts (polls, debounces) run too.
 */
fun waitUntil(done: () -> Boolean) {
    // Ten-second limit in wall-clock time.
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        // Moves the looper clock on by 20 ms, while the sleep gives the HTTP threads real time to
        // answer.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
    // done() is checked once more, so a condition met right at the deadline still passes.
    assertTrue("timed out", done())
}
