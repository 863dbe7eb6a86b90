/*
 * Starts each action on a new, unpooled thread and returns at once.
 */
package com.example.vibechat

object ChatThreads {
    @JvmStatic
    fun runAsync(action: Runnable) {
        Thread(action).start()
    }
}
