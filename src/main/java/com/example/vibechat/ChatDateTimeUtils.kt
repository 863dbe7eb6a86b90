package com.example.vibechat

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Minute precision only. The pattern uses the device's default locale and time zone.
 */
object ChatDateTimeUtils {
    // The message date format that the legacy payloads and MessagesAdapterOps.canEditMessageNow read.
    @JvmStatic
    fun nowMessageDate(): String = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
}
