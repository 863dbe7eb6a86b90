/*
 * Creates a fresh, unconfigured MediaRecorder; callers must set its source, format and output
 * before preparing it.
 */
package com.example.vibechat

import android.media.MediaRecorder

import kotlin.jvm.JvmStatic

object ChatMediaRecorder {
    @JvmStatic
    fun create(): MediaRecorder = MediaRecorder()
}
