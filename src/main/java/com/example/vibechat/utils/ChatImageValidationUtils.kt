package com.example.vibechat.utils

import android.graphics.BitmapFactory
import java.io.File

object ChatImageValidationUtils {
    /** True when the file decodes as an image (its bounds are readable), not just carries an image name. */
    @JvmStatic
    fun isRealImageFile(file: File): Boolean {
        // A missing or zero-length file fails here, before any decoding is tried.
        if (!file.exists() || file.length() == 0L) return false
        // With inJustDecodeBounds only the header is read and no pixel memory is allocated.
        // decodeFile then returns null even on success, so the result is read from options
        // instead.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)
        // BitmapFactory leaves outWidth and outHeight at -1 when the data cannot be decoded, so
        // the result is false for anything that is not an image.
        return options.outWidth > 0 && options.outHeight > 0
    }
}
