package com.example.vibechat

import java.io.File
import kotlin.jvm.JvmStatic

/**
 * Wraps a path string into a [File] for APIs that need one.
 */
object ChatFileRefs {

    /**
     * A relative path resolves against the working directory. The disk is never touched.
     */
    @JvmStatic
    fun fromPath(path: String): File = File(path)
}
