/*
 * Gathers stateless helpers for the message list adapter. They build Firebase Realtime Database
 * references under Chats/<chatId>/messages/<messageId>, and they read Message fields to decide
 * which actions and labels apply. They also format voice durations, detect emoji-only and system
 * messages, and write deletions, reactions and favorites. Each reference builder delegates to the
 * one above it, so every write resolves through legacyMessageRef. Writes are fired without
 * awaiting results and return silently on a null or empty message id, and identity checks trim and
 * lowercase both sides with the default locale.
 */
package com.example.vibechat.message

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.example.vibechat.R
import com.example.vibechat.ServerSessionStore
import com.example.vibechat.VibeChatApp
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.JvmStatic

// Единая Java-friendly точка legacy/Java-интеграций для MessagesAdapter.
// Здесь хранятся адаптерно-привязанные операции, BD-операции и сервисные bridge-функции.
internal object MessagesAdapterOps {

    @JvmStatic
    fun legacyDb(): DatabaseReference {
        // Root reference of the default database instance, from which every other path here is
        // derived.
        return FirebaseDatabase.getInstance().reference
    }

    @JvmStatic
    fun legacyChatsRef(): DatabaseReference {
        return legacyDb().child("Chats")
    }

    @JvmStatic
    fun legacyChatRef(chatId: String): DatabaseReference {
        return legacyChatsRef().child(chatId)
    }

    @JvmStatic
    fun legacyMessagesRootRef(chatId: String): DatabaseReference {
        // Returns the chat node itself, so messages sit directly at Chats/<chatId>/messages rather
        // than under a further subtree.
        return legacyChatRef(chatId)
    }

    @JvmStatic
    fun legacyMessagesRef(chatId: String): DatabaseReference {
        return legacyMessagesRootRef(chatId).child("messages")
    }

    @JvmStatic
    fun legacyMessageRef(chatId: String, messageId: String): DatabaseReference {
        return legacyMessagesRef(chatId).child(messageId)
    }

    @JvmStatic
    fun legacyMessageEditRef(chatId: String, messageId: String): DatabaseReference {
        // Edits target the message node itself, not a separate child.
        return legacyMessageRef(chatId, messageId)
    }

    @JvmStatic
    fun toItems(options: List<String>): Array<String> = options.toTypedArray()

    @JvmStatic
    fun messageKeyAt(messages: List<Message>, position: Int): String? {
        // Yields null for an out-of-range position before delegating key derivation to
        // MessagesAdapterUi.
        val message = messageAt(messages, position) ?: return null
        return MessagesAdapterUi.messageKey(message)
    }

    @JvmStatic
    fun messageId(message: Message?): String? = message?.id

    @JvmStatic
    fun messageAt(messages: List<Message>, position: Int): Message? {
        if (!isValidPosition(messages, position)) return null
        return messages[position]
    }

    @JvmStatic
    fun sameUrl(first: String?, second: String?): Boolean = first == second

    @JvmStatic
    fun textOrEmpty(message: Message): String = message.text ?: ""

    @JvmStatic
    fun currentUserIdOrEmpty(): String {
        // The session email serves as the user id, normalized exactly as isMyMessage normalizes
        // owners, so comparisons match regardless of case or surrounding spaces.
        return ServerSessionStore.getEmail(VibeChatApp.instance)
            .trim()
            .lowercase(Locale.getDefault())
    }

    @JvmStatic
    fun messageIdAt(messages: List<Message>, position: Int): String? = messageId(messageAt(messages, position))

    @JvmStatic
    fun toggleSelectedKey(selectedKeys: MutableSet<String>, key: String) {
        // add returns false when the key is already present, so that branch removes it, and
        // calling twice restores the original set.
        if (!selectedKeys.add(key)) {
            selectedKeys.remove(key)
        }
    }

    @JvmStatic
    fun isMyMessage(message: Message, currentUserId: String?): Boolean {
        val owner = message.ownerId?.trim()?.lowercase(Locale.getDefault())
        val me = currentUserId?.trim()?.lowercase(Locale.getDefault())
        // An empty or missing owner is never treated as mine, even when the current id is also
        // empty.
        return !owner.isNullOrEmpty() && !me.isNullOrEmpty() && owner == me
    }

    @JvmStatic
    fun isGifMessage(message: Message): Boolean {
        return !message.gifUrl.isNullOrEmpty()
    }

    @JvmStatic
    fun isValidPosition(messages: List<Message>, position: Int): Boolean {
        return position >= 0 && position < messages.size
    }

    @JvmStatic
    fun buildDeleteOptions(context: Context, isMyMessage: Boolean): Array<String> {
        // Delete-for-me is first in both arrays, so it is at index 0 whichever variant is built.
        return if (isMyMessage) {
            arrayOf(
                context.getString(R.string.delete_for_me),
                context.getString(R.string.delete_for_everyone)
            )
        } else {
            arrayOf(
                context.getString(R.string.delete_for_me)
            )
        }
    }

    @JvmStatic
    fun hasText(message: Message): Boolean = !message.text.isNullOrEmpty()

    @JvmStatic
    fun hasNonBlankText(message: Message): Boolean = !message.text.isNullOrBlank()

    @JvmStatic
    fun hasReaction(message: Message): Boolean = !message.reaction.isNullOrEmpty()

    @JvmStatic
    fun hasVoiceUrl(message: Message): Boolean = !message.voiceUrl.isNullOrEmpty()

    @JvmStatic
    fun canCopyLink(message: Message): Boolean = resolveCopyLink(message) != null

    @JvmStatic
    fun canCopyLink(link: String?): Boolean = !link.isNullOrEmpty()

    @JvmStatic
    fun canShowEditOption(message: Message, isMyMessage: Boolean, editWindowMs: Long): Boolean {
        // All four conditions must hold, so a queued local-only message or one whose date fails to
        // parse never offers editing.
        return isMyMessage &&
            hasNonBlankText(message) &&
            !message.localOnly &&
            canEditMessageNow(message.date, editWindowMs)
    }

    @JvmStatic
    fun resolveVoiceLabel(context: Context, message: Message): String {
        // Zero or negative durations fall back to a fixed zero label instead of formatting.
        return if (message.voiceDuration > 0) {
            formatDuration(message.voiceDuration)
        } else {
            "0:00"
        }
    }

    @JvmStatic
    fun isPendingLocalMessage(message: Message): Boolean {
        val status = message.localStatus
        // Only QUEUED and SENDING count as pending, while a FAILED local message is covered by
        // canRetryFailedPending instead.
        return message.localOnly &&
            (status == "QUEUED" || status == "SENDING")
    }

    @JvmStatic
    fun findPositionByVoiceUrl(messages: List<Message>, url: String?): Int {
        // Returns the first matching index, or -1 when the url is null, empty or not found.
        if (url.isNullOrEmpty()) return -1
        for (index in messages.indices) {
            if (url == messages[index].voiceUrl) {
                return index
            }
        }
        return -1
    }

    @JvmStatic
    fun canReplaceInvalidMedia(message: Message): Boolean {
        val hasMedia = !message.imageUrl.isNullOrEmpty() || !message.voiceUrl.isNullOrEmpty()
        // Requires the INVALID_MEDIA status plus an image or voice url, and a gif url alone does
        // not qualify.
        return message.localStatus == "INVALID_MEDIA" && hasMedia
    }

    @JvmStatic
    fun canRetryFailedPending(message: Message): Boolean {
        return message.localOnly && message.localStatus == "FAILED"
    }

    @JvmStatic
    fun resolveImageOrGifUrl(message: Message): String? {
        return when {
            // A gif url takes precedence over an image url when both are set.
            !message.gifUrl.isNullOrEmpty() -> message.gifUrl
            !message.imageUrl.isNullOrEmpty() -> message.imageUrl
            else -> null
        }
    }

    @JvmStatic
    fun resolveCopyLink(message: Message): String? {
        val imageUrl = when {
            !message.gifUrl.isNullOrEmpty() -> message.gifUrl
            !message.imageUrl.isNullOrEmpty() -> message.imageUrl
            else -> null
        }
        // A voice url outranks gif and image, so a message with both voice and image yields the
        // voice url.
        return if (!message.voiceUrl.isNullOrEmpty()) {
            message.voiceUrl
        } else {
            imageUrl
        }
    }

    @JvmStatic
    fun formatDuration(milliseconds: Long): String {
        // Integer division drops any sub-second remainder.
        val totalSeconds = milliseconds / 1000
        val hours = totalSeconds / 3600
        // Not reduced modulo 60, but it is only printed when hours is zero, so it stays below 60
        // there.
        val minutes = (totalSeconds / 60)
        val secs = totalSeconds % 60
        return if (hours > 0) {
            // Example: 3,725,000 ms gives 3725 s, hours 1, (3725 % 3600) / 60 = 2 and secs 5, so
            // the result is 1:02:05. For comparison, 75,500 ms gives 1:15.
            String.format(Locale.getDefault(), "%d:%02d:%02d", hours, (totalSeconds % 3600) / 60, secs)
        } else {
            String.format(Locale.getDefault(), "%d:%02d", minutes, secs)
        }
    }

    @JvmStatic
    fun hasNonBlank(value: String?): Boolean = !value.isNullOrBlank()

    @JvmStatic
    fun isStandaloneEmojiText(text: String?): Boolean {
        // Rejects blank text, text longer than 32 UTF-16 chars after trimming, and multi-line
        // text.
        val source = text?.trim().orEmpty()
        if (source.isBlank()) return false
        if (source.length > 32) return false
        if (source.contains('\n')) return false

        // Whitespace between emojis is removed so it neither fails the type check nor counts.
        val content = source.replace(Regex("\\s+"), "")
        if (content.isBlank()) return false

        var emojiCount = 0
        var index = 0
        while (index < content.length) {
            // Walks by code point so a surrogate pair is tested and counted once.
            val codePoint = Character.codePointAt(content, index)
            val type = Character.getType(codePoint)
            val isAllowedType = type == Character.OTHER_SYMBOL.toInt() ||
                type == Character.NON_SPACING_MARK.toInt() ||
                type == Character.ENCLOSING_MARK.toInt() ||
                type == Character.MODIFIER_SYMBOL.toInt()
            // Zero-width joiner and variation selector-16 are allowed but not counted, so a joined
            // sequence counts only its symbol code points.
            val isJoiner = codePoint == 0x200D || codePoint == 0xFE0F
            if (!isAllowedType && !isJoiner) {
                return false
            }
            if (!isJoiner) {
                emojiCount += 1
            }
            index += Character.charCount(codePoint)
        }
        // Between one and eight counted code points. For example, three joined people symbols
        // count as three and pass.
        return emojiCount in 1..8
    }

    @JvmStatic
    fun isSystemMessage(message: Message): Boolean {
        // Owner "system" in any case, or text prefixed with the English or Russian label, marks a
        // system message.
        val owner = message.ownerId?.trim()?.lowercase(Locale.getDefault()).orEmpty()
        if (owner == "system") return true

        val text = message.text?.trim().orEmpty()
        if (text.startsWith("System:", ignoreCase = true)) return true
        if (text.startsWith("Система:", ignoreCase = true)) return true
        return false
    }

    @JvmStatic
    fun copyToClipboard(context: Context, label: String, value: String?) {
        if (value.isNullOrEmpty()) return
        // Returns silently when the clipboard service is unavailable.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(label, value))
    }

    @JvmStatic
    fun canEditMessageNow(messageDate: String?, editWindowMs: Long): Boolean {
        if (messageDate.isNullOrBlank()) return false
        return runCatching {
            // Patterns are tried in this order and the first one that parses wins. Patterns
            // without X are read in the default time zone.
            val formats = listOf(
                "dd.MM.yyyy HH:mm",
                "yyyy-MM-dd'T'HH:mm:ss.SSSX",
                "yyyy-MM-dd'T'HH:mm:ssX",
                "yyyy-MM-dd HH:mm:ss"
            )

            // The lazy sequence stops at the first successful parse, and per-pattern parse errors
            // are swallowed.
            val parsedTime = formats.asSequence().mapNotNull { pattern ->
                try {
                    SimpleDateFormat(pattern, Locale.getDefault())
                        .parse(messageDate)
                        ?.time
                } catch (_: Exception) {
                    null
                }
            }.firstOrNull() ?: return@runCatching false

            val diff = System.currentTimeMillis() - parsedTime
            // Future timestamps give a negative diff and are rejected. Example: a 900,000 ms
            // window with a message 600,000 ms old returns true.
            diff in 0..editWindowMs
        }.getOrDefault(false)
    }

    @JvmStatic
    fun deleteForEveryone(chatId: String, messageId: String?) {
        if (messageId.isNullOrEmpty()) return
        // Removes the whole message node, including its reaction and favorites children.
        legacyMessageRef(chatId, messageId)
            .removeValue()
    }

    @JvmStatic
    fun setReaction(chatId: String, messageId: String?, reaction: String) {
        if (messageId.isNullOrEmpty()) return
        legacyMessageRef(chatId, messageId)
            .child("reaction")
            .setValue(reaction)
    }

    @JvmStatic
    fun clearReaction(chatId: String, messageId: String?) {
        if (messageId.isNullOrEmpty()) return
        legacyMessageRef(chatId, messageId)
            .child("reaction")
            .removeValue()
    }

    @JvmStatic
    fun isFavoriteForUser(message: Message, uid: String): Boolean {
        // A null favorites map or a missing uid both read as false.
        return message.favorites?.get(uid) == true
    }

    @JvmStatic
    fun setFavorite(chatId: String, messageId: String?, uid: String, value: Boolean) {
        if (messageId.isNullOrEmpty()) return
        val ref = legacyMessageRef(chatId, messageId)
            .child("favorites")
            .child(uid)
        // Unfavoriting deletes the uid entry instead of storing false, which isFavoriteForUser
        // also reads as false.
        if (value) {
            ref.setValue(true)
        } else {
            ref.removeValue()
        }
    }
}
