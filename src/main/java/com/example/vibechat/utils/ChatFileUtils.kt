/*
 * Deletes a file only when it exists, ignoring whether the delete succeeds.
 */
package com.example.vibechat.utils

import java.io.File

object ChatFileUtils {
    @JvmStatic
    fun deleteIfExists(file: File) {
        if (file.exists()) file.delete()
    }
}
