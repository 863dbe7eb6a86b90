package com.example.vibechat

import java.io.File
import kotlin.jvm.JvmStatic

/**
 * Kotlin file APIs for paths used elsewhere in the app.
 */
object ChatFileFactory {

    /**
     * This only builds a path; nothing is created on disk.
     */
    @JvmStatic
    fun inCacheDir(cacheDir: File, name: String): File = File(cacheDir, name)

    @JvmStatic
    fun inDir(dir: File, name: String): File = File(dir, name)
}
