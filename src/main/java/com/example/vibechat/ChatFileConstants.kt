/*
 * Holds name prefixes, the cache subfolder, the default .jpg extension and the header and MIME
 * strings used for chat image files.
 */
package com.example.vibechat

/**
 * File-name and content-type constants for chat images.
 */
object ChatFileConstants {

    const val CLIP_IMAGE_PREFIX = "clip_img_"

    const val CHAT_IMAGE_PREFIX = "chat_img_"

    const val CAMERA_FILE_PREFIX = "camera_"

    const val CACHE_DIR_IMAGES = "images"

    const val DEFAULT_IMAGE_EXTENSION = ".jpg"

    const val KEY_CONTENT_TYPE = "Content-Type"

    const val MIME_IMAGE_PREFIX = "image/"
}
