/*
 * Builds the field map stored for one message. Text, owner, date and read=false are always set,
 * and media and reply fields are added only when non-blank, so absent values leave no key instead
 * of a null.
 */
package com.example.vibechat

object ChatSendUtils {
    @JvmStatic
    fun buildMessagePayload(
        ownerId: String,
        text: String,
        date: String,
        imageUrl: String?,
        voiceUrl: String?,
        voiceDuration: Long,
        gifUrl: String?,
        replyToMessageId: String?,
        replyToOwnerId: String?,
        replyToText: String?,
        replyToMediaUrl: String?
    ): HashMap<String, Any> {
        val payload = HashMap<String, Any>()
        payload["text"] = text
        payload["ownerId"] = ownerId
        payload["date"] = date
        payload["read"] = false
        if (!imageUrl.isNullOrBlank()) {
            payload["imageUrl"] = imageUrl
        }
        if (!voiceUrl.isNullOrBlank()) {
            // A duration is stored only together with a voice URL; a duration with a blank URL is
            // dropped.
            payload["voiceUrl"] = voiceUrl
            payload["voiceDuration"] = voiceDuration
        }
        if (!gifUrl.isNullOrBlank()) {
            payload["gifUrl"] = gifUrl
        }
        // The reply fields depend on the replied message id. For example, replyToText "hi" with a
        // null replyToMessageId adds no reply keys at all.
        if (!replyToMessageId.isNullOrBlank()) {
            payload["replyToMessageId"] = replyToMessageId
            if (!replyToOwnerId.isNullOrBlank()) {
                payload["replyToOwnerId"] = replyToOwnerId
            }
            if (!replyToText.isNullOrBlank()) {
                payload["replyToText"] = replyToText
            }
            if (!replyToMediaUrl.isNullOrBlank()) {
                payload["replyToMediaUrl"] = replyToMediaUrl
            }
        }
        return payload
    }
}
