/*
 * Static helper that creates an AtomicInteger with the given starting value.
 */
package com.example.vibechat

import java.util.concurrent.atomic.AtomicInteger

object ChatAtomic {
    @JvmStatic
    fun ofInt(value: Int): AtomicInteger = AtomicInteger(value)
}
