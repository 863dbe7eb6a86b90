/*
 * One media entry tagged with its kind, plus the filter choices offered over those kinds.
 */
package com.example.vibechat

data class MediaItem(
    val type: MediaType,
    val url: String,
    val durationMs: Long,
    val timestamp: Long,
    val text: String,
    val title: String
)

enum class MediaType { IMAGE, GIF, VOICE, DOC, LINK }

enum class MediaFilter { ALL, PHOTOS, GIFS, VOICE, DOCS, LINKS }
