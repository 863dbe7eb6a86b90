package com.example.vibechat

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic

/** Helpers for launching chat operations off the UI thread. */
object ChatExecutors {

    /**
     * Each call makes a new executor. The caller owns it and must shut it down.
     */
    @JvmStatic
    fun singleThread(): ExecutorService =
        Executors.newSingleThreadExecutor()
}
