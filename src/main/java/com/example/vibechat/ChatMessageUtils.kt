/*
 * Turns stored timestamps and message records into display text for the chat screens. Raw date
 * strings in several formats go through one private parser into a system-zone LocalDateTime. Each
 * public formatter then picks a today, yesterday, same-year or older form from that value. Other
 * helpers read snapshot children, build reply and forward previews from a message's text or media,
 * and shorten long strings. The object holds no mutable state, so its methods can be called in any
 * order.
 */
package com.example.vibechat

import android.content.Context
import com.example.vibechat.message.Message
import com.google.firebase.database.DataSnapshot
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

object ChatMessageUtils {
    /**
     * Used only for the date separator, so its month name is spelled in Russian whatever the
     * device locale is; the other formatters print only numbers.
     */
    private val russianLocale = Locale.forLanguageTag("ru")

    /**
     * Returns the child's value as text, converting numbers or booleans with toString, and uses
     * the fallback only when the child has no value.
     */
    @JvmStatic
    fun childString(snapshot: DataSnapshot, key: String, fallback: String): String {
        return snapshot.child(key).value?.toString() ?: fallback
    }


    /**
     * Accepts a number as epoch milliseconds or a string in any format the parser knows. Null,
     * blank or "online" in any letter case yields an empty string, and a string that no pattern
     * parses comes back trimmed but otherwise unchanged.
     */
    @JvmStatic
    fun formatLastSeen(lastSeenValue: Any?): String {
        if (lastSeenValue == null) return ""

        if (lastSeenValue is Number) {
            return formatPresenceInstant(lastSeenValue.toLong())
        }

        val value = lastSeenValue.toString().trim()
        if (value.isBlank() || value.equals("online", true)) return ""

        // The parsed local time is turned back into epoch milliseconds in the same system zone, so
        // both kinds of input share one formatter.
        parseToLocalDateTime(value)?.let { time ->
            val millis = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            return formatPresenceInstant(millis)
        }
        return value
    }

    /**
     * Picks the label by calendar day in the system zone: today and yesterday get a Russian word
     * prefix before HH:mm, other days of this year show dd.MM HH:mm, and earlier years add the
     * year.
     */
    private fun formatPresenceInstant(timestamp: Long): String {
        val zone = ZoneId.systemDefault()
        val time = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), zone)
        val today = LocalDate.now(zone)
        val yesterday = today.minusDays(1)
        val day = time.toLocalDate()
        val timeText = time.format(DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault()))

        return when {
            day == today -> "сегодня в $timeText"
            day == yesterday -> "вчера в $timeText"
            day.year == today.year -> time.format(
                DateTimeFormatter.ofPattern("dd.MM HH:mm", Locale.getDefault())
            )
            else -> time.format(
                DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.getDefault())
            )
        }
    }

    /**
     * Message bubble variant: yesterday keeps its time, and older dates show day, month and time.
     */
    @JvmStatic
    fun formatMessageDate(raw: String?): String {
        return formatMessageDateInternal(
            raw = raw,
            includeTimeForOlder = true,
            yesterdayWithTime = true
        )
    }

    /**
     * Chat list variant: yesterday shows just the word, and older dates shrink to dd.MM.
     */
    @JvmStatic
    fun formatChatListDate(raw: String?): String {
        return formatMessageDateInternal(
            raw = raw,
            includeTimeForOlder = false,
            yesterdayWithTime = false
        )
    }

    /**
     * Returns a dash for missing input and, for text the parser rejects, a shortened copy of it.
     * Parsed dates follow the same tiers as the presence label, but today shows a bare time.
     */
    @JvmStatic
    fun formatAdminDate(raw: String?): String {
        if (raw.isNullOrBlank()) return "—"
        val parsed = parseToLocalDateTime(raw) ?: return fallbackShort(raw)

        val today = LocalDate.now(ZoneId.systemDefault())
        val yesterday = today.minusDays(1)
        val date = parsed.toLocalDate()
        val timeText = parsed.format(DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault()))

        return when {
            date == today -> timeText
            date == yesterday -> "Вчера, $timeText"
            date.year == today.year -> parsed.format(
                DateTimeFormatter.ofPattern("dd.MM HH:mm", Locale.getDefault())
            )
            else -> parsed.format(
                DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.getDefault())
            )
        }
    }

    /**
     * Renders the day and full month name, and adds the year only outside the current year. Blank
     * input gives an empty string, and input that fails to parse is returned as given.
     */
    @JvmStatic
    fun formatDateSeparator(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        val parsed = parseToLocalDateTime(raw) ?: return raw

        val today = LocalDate.now()
        return parsed.format(
            DateTimeFormatter.ofPattern(
                if (parsed.toLocalDate().year == today.year) "d MMMM" else "d MMMM yyyy",
                russianLocale
            )
        )
    }

    /**
     * Compares calendar days in the system zone after parsing; a missing or unparseable value on
     * either side returns false rather than throwing.
     */
    @JvmStatic
    fun isSameMessageDay(firstRaw: String?, secondRaw: String?): Boolean {
        if (firstRaw.isNullOrBlank() || secondRaw.isNullOrBlank()) return false
        val firstDay = parseToLocalDateTime(firstRaw)?.toLocalDate() ?: return false
        val secondDay = parseToLocalDateTime(secondRaw)?.toLocalDate() ?: return false
        return firstDay == secondDay
    }

    /**
     * Shared body of the message and chat list formatters. The two flags affect only the yesterday
     * and older branches, and today always shows HH:mm. Older dates never include the year, so a
     * message from an earlier year shows only its day and month.
     */
    private fun formatMessageDateInternal(
        raw: String?,
        includeTimeForOlder: Boolean,
        yesterdayWithTime: Boolean
    ): String {
        if (raw.isNullOrBlank()) return ""

        // Unparseable input is shown as given.
        val parsed = parseToLocalDateTime(raw) ?: return raw
        // LocalDateTime.now() uses the system zone, the same zone the parser converts into, so the
        // day comparisons line up.
        val now = LocalDateTime.now()
        val today = now.toLocalDate()
        val yesterday = today.minusDays(1)
        val messageDate = parsed.toLocalDate()
        val timeText = parsed.format(
            DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault())
        )

        return when {
            messageDate == today -> timeText
            messageDate == yesterday -> if (yesterdayWithTime) "Вчера, $timeText" else "Вчера"
            includeTimeForOlder -> parsed.format(
                DateTimeFormatter.ofPattern("dd.MM HH:mm", Locale.getDefault())
            )
            else -> parsed.format(
                DateTimeFormatter.ofPattern("dd.MM", Locale.getDefault())
            )
        }
    }

    /**
     * Tries an ISO instant first, then four SimpleDateFormat patterns in turn. Each later attempt
     * runs only when the one before it throws, and null means nothing matched. Every successful
     * result is converted to local time in the system zone.
     */
    private fun parseToLocalDateTime(raw: String): LocalDateTime? {
        return try {
            Instant.parse(raw).atZone(ZoneId.systemDefault()).toLocalDateTime()
        } catch (_: Exception) {
            // This is the same pattern the pending mapper uses to write dates for queued messages.
            try {
                SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
                    .parse(raw)
                    ?.let { LocalDateTime.ofInstant(it.toInstant(), ZoneId.systemDefault()) }
            } catch (_: Exception) {
                try {
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.getDefault())
                        .parse(raw)
                        ?.let { LocalDateTime.ofInstant(it.toInstant(), ZoneId.systemDefault()) }
                } catch (_: Exception) {
                    try {
                        // The pattern with seconds comes before the one without it.
                        // SimpleDateFormat accepts a matching prefix, so the shorter pattern would
                        // otherwise take these strings and drop the seconds.
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            .parse(raw)
                            ?.let { LocalDateTime.ofInstant(it.toInstant(), ZoneId.systemDefault()) }
                    } catch (_: Exception) {
                        try {
                            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                                .parse(raw)
                                ?.let { LocalDateTime.ofInstant(it.toInstant(), ZoneId.systemDefault()) }
                        } catch (_: Exception) {
                            null
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: a 20-character string becomes its first 16 characters followed by "...", 19
     * characters in all.
     */
    private fun fallbackShort(raw: String): String {
        val normalized = raw.trim()
        if (normalized.length <= 16) return normalized
        return normalized.take(16) + "..."
    }

    /**
     * Turns line breaks into spaces and trims, then caps the text at 80 characters plus "...", so
     * a snippet is at most 83 characters long.
     */
    @JvmStatic
    fun trimReplyText(text: String): String {
        val normalized = text.replace('\n', ' ').trim()
        if (normalized.length <= 80) return normalized
        return normalized.substring(0, 80) + "..."
    }

    /**
     * Text wins over media. Otherwise the first non-blank of gif, image and voice picks a
     * localized label, and a message with none of them gets the generic short label.
     */
    @JvmStatic
    fun buildReplySnippet(context: Context, message: Message): String {
        val text = message.text
        if (!text.isNullOrBlank()) return trimReplyText(text)
        val gifUrl = message.gifUrl
        if (!gifUrl.isNullOrBlank()) return context.getString(R.string.preview_gif)
        val imageUrl = message.imageUrl
        if (!imageUrl.isNullOrBlank()) return context.getString(R.string.preview_photo)
        val voiceUrl = message.voiceUrl
        if (!voiceUrl.isNullOrBlank()) return context.getString(R.string.preview_voice)
        return context.getString(R.string.send_message_short)
    }

    /**
     * Uses the same priority as the reply snippet, but returns the text whole, without flattening
     * or trimming.
     */
    @JvmStatic
    fun forwardPreviewText(context: Context, sourceMessage: Message): String {
        val text = sourceMessage.text
        if (!text.isNullOrBlank()) return text
        val gifUrl = sourceMessage.gifUrl
        if (!gifUrl.isNullOrBlank()) return context.getString(R.string.preview_gif)
        val imageUrl = sourceMessage.imageUrl
        if (!imageUrl.isNullOrBlank()) return context.getString(R.string.preview_photo)
        val voiceUrl = sourceMessage.voiceUrl
        if (!voiceUrl.isNullOrBlank()) return context.getString(R.string.preview_voice)
        return context.getString(R.string.send_message_short)
    }

    /**
     * Checks the image before the gif, the reverse of the snippet order, and returns null when
     * neither is set.
     */
    @JvmStatic
    fun extractReplyMediaUrl(message: Message): String? {
        val imageUrl = message.imageUrl
        if (!imageUrl.isNullOrBlank()) return imageUrl
        val gifUrl = message.gifUrl
        if (!gifUrl.isNullOrBlank()) return gifUrl
        return null
    }
}
