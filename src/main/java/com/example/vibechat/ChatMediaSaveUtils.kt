/*
 * Decodes an image from a content Uri and writes it as a JPEG, named after the message id, into a
 * VibeChat folder under the public Pictures directory. Every exception from decoding to writing is
 * caught and logged, so callers receive no signal of success or failure.
 */
package com.example.vibechat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import java.io.File
import java.io.FileOutputStream

import kotlin.jvm.JvmStatic

object ChatMediaSaveUtils {
    private const val TAG = ChatLogConstants.CHAT_ACTIVITY

    @JvmStatic
    fun saveSentImageLocally(context: Context, imageUri: Uri, messageId: String) {
        try {
            // ImageDecoder is available from Android 9 (API 28); older versions fall back to the
            // MediaStore bitmap loader.
            val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val source = ImageDecoder.createSource(context.contentResolver, imageUri)
                ImageDecoder.decodeBitmap(source)
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(context.contentResolver, imageUri)
            }

            val directory = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "VibeChat"
            )
            // When the folder is missing and cannot be created, the method returns quietly without
            // logging anything.
            if (!directory.exists() && !directory.mkdirs()) {
                return
            }

            // The file name comes straight from messageId, so saving under the same id again
            // truncates and overwrites the earlier file; quality 100 is the highest JPEG setting.
            FileOutputStream(File(directory, "$messageId.jpg")).use { output ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                output.flush()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save image locally", e)
        }
    }
}
