/*
 * Combines messages loaded from the server with locally queued ones for display. Pending entities
 * become Message objects flagged as local only. An entity whose local id already appears as a
 * remote message's clientLocalId is left out, so a sent message is not shown twice.
 */
package com.example.vibechat

import com.example.vibechat.message.Message
import com.example.vibechat.queue.PendingMessageEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

object ChatPendingMapper {
    /**
     * Remote messages keep their order, and pending ones are appended after them without sorting.
     * Example: remote messages carry clientLocalId a, and pending entities are a and b, so the
     * result is the remote messages plus b.
     */
    @JvmStatic
    fun mergeMessages(
        remoteMessages: List<Message>,
        pendingMessages: List<PendingMessageEntity>
    ): List<Message> {
        val combined = ArrayList<Message>(remoteMessages.size + pendingMessages.size)
        combined.addAll(remoteMessages)

        val alreadySyncedLocalIds = HashSet<String>()
        for (m in remoteMessages) {
            val clientLocalId = m.clientLocalId
            if (!clientLocalId.isNullOrBlank()) {
                alreadySyncedLocalIds.add(clientLocalId)
            }
        }

        for (pending in pendingMessages) {
            if (!alreadySyncedLocalIds.contains(pending.localId)) {
                combined.add(mapPendingToMessage(pending))
            }
        }
        return combined
    }

    @JvmStatic
    fun mapPendingToMessage(entity: PendingMessageEntity): Message {
        val m = Message()
        m.id = entity.localId
        m.ownerId = entity.ownerId
        m.date = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(entity.createdAt))
        m.read = false

        m.localOnly = true
        m.localStatus = entity.status
        m.localUri = entity.localUri
        m.clientLocalId = entity.localId

        when (entity.type) {
            "IMAGE" -> {
                m.text = ""
                m.imageUrl = entity.localUri
            }
            "VOICE" -> {
                m.text = ""
                m.voiceUrl = entity.localUri
                m.voiceDuration = entity.voiceDuration
            }
            "TEXT" -> {
                m.text = entity.text ?: ""
            }
        }
        return m
    }
}
