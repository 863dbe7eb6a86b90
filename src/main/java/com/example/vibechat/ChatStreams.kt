/*
 * Opens a stream that creates or truncates the given file; the caller owns the stream and must
 * close it.
 */
package com.example.vibechat

import java.io.File
import java.io.FileOutputStream

object ChatStreams {
    @JvmStatic
    fun output(file: File): FileOutputStream = FileOutputStream(file)
}
