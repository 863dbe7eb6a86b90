package com.example.vibechat.chats

import com.example.vibechat.ChatHttpCallbacks
import com.example.vibechat.ChatHttpClients
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object ServerChatsApi {
    private const val BASE_URL = "https://messenger-host.example/api"
    private val JSON = "application/json; charset=utf-8".toMediaType()

    data class DirectChatItem(
        val id: String,
        val displayName: String,
        val peerEmail: String,
        val roleText: String,
        val preview: String,
        val previewSenderEmail: String,
        val seenBy: List<String>,
        val unreadCount: Int,
    )

    data class BlockedChatItem(
        val email: String,
        val username: String,
        val profileImage: String,
        val blockedAt: String,
    )

    data class GroupListItem(
        val id: String,
        val name: String,
        val description: String,
        val rules: String,
        val avatarUrl: String,
        val ownerEmail: String,
        val memberCount: Int,
        val isArchived: Boolean,
        val isPinned: Boolean,
        val createdAt: String?,
        val updatedAt: String?,
        val lastActivityAt: String?,
        val lastMessageText: String,
        val lastMessageType: String,
        val lastAttachmentUrl: String,
        val lastMessageCreatedAt: String?,
        val lastMessageSenderEmail: String,
        val lastMessageSenderUsername: String,
        val unreadCount: Int,
    )

    data class GroupRoleItem(
        val id: String,
        val groupId: String,
        val name: String,
        val description: String,
        val canSendMessages: Boolean,
        val canCreateGroups: Boolean,
        val canSeeMembers: Boolean,
        val hideRole: Boolean,
        val isSystem: Boolean,
        val createdByEmail: String,
    )

    data class GroupMemberItem(
        val email: String,
        val username: String,
        val profileImage: String,
        val role: String,
        val roleId: String?,
        val joinedAt: String?,
        val muteUntil: String?,
        val isOnline: Boolean,
        val lastSeen: String?,
    )

    data class GroupModerationSettingsItem(
        val groupId: String,
        val muteUntil: String?,
        val postingRestrictedUntil: String?,
        val readOnly: Boolean,
    )

    data class GroupModerationWarningItem(
        val id: String,
        val groupId: String,
        val userEmail: String,
        val reason: String,
        val createdByEmail: String,
        val createdAt: String?,
    )

    fun getBlockedChats(
        onSuccess: (List<BlockedChatItem>) -> Unit,
        onError: (String) -> Unit,
    ) {
        val myEmail = currentEmail()
        if (myEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        val url = "$BASE_URL/chats/blocked?userEmail=${URLEncoder.encode(myEmail, StandardCharsets.UTF_8.name())}"
        val req = Request.Builder().url(url).get().build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, resp ->
                    val body = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) return@create onError(extractError(body))
                    try {
                        val root = JSONObject(body)
                        if (!root.optBoolean("ok", false)) {
                            return@create onError(extractError(body))
                        }
                        val source = root.optJSONArray("items") ?: JSONArray()
                        val result = ArrayList<BlockedChatItem>(source.length())
                        for (i in 0 until source.length()) {
                            val item = source.optJSONObject(i) ?: continue
                            val email = optMeaningfulString(item, "email", "userEmail", "user_email").orEmpty()
                            if (email.isBlank()) continue
                            result.add(
                                BlockedChatItem(
                                    email = email,
                                    username = optMeaningfulString(item, "username", "name") ?: email.substringBefore("@"),
                                    profileImage = optMeaningfulString(item, "profileImage", "profile_image", "avatarUrl", "avatar_url").orEmpty(),
                                    blockedAt = optMeaningfulString(item, "blockedAt", "blocked_at", "createdAt", "created_at").orEmpty(),
                                ),
                            )
                        }
                        onSuccess(result)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                },
            ),
        )
    }

    fun updateGroupSettings(
        groupId: String,
        name: String,
        description: String,
        rules: String,
        avatarUrl: String?,
        onSuccess: (GroupListItem) -> Unit,
        onError: (String) -> Unit,
    ) {
        val myEmail = currentEmail()
        if (myEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val cleanedName = name.trim()
        if (cleanedName.isNotEmpty() && cleanedName.length < 2) {
            onError("Group name is too short")
            return
        }

        val bodyJson = JSONObject()
            .put("userEmail", myEmail)
            .put("name", cleanedName)
            .put("description", description.trim())
            .put("rules", rules.trim())
            .put("avatarUrl", avatarUrl?.trim().orEmpty())

        val req = Request.Builder()
            .url("$BASE_URL/groups/$groupId/settings")
            .post(bodyJson.toString().toRequestBody(JSON))
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, resp ->
                    val body = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) return@create onError(extractError(body))
                    try {
                        val root = JSONObject(body)
                        if (!root.optBoolean("ok", false)) {
                            return@create onError(extractError(body))
                        }
                        val item = root.optJSONObject("item") ?: root
                        val id = optMeaningfulString(item, "id").orEmpty()
                        if (id.isBlank()) return@create onError("group id missing in response")
                        onSuccess(
                            GroupListItem(
                                id = id,
                                name = optMeaningfulString(item, "name") ?: "Group",
                                description = optMeaningfulString(item, "description").orEmpty(),
                                rules = optMeaningfulString(item, "rules").orEmpty(),
                                avatarUrl = optMeaningfulString(item, "avatarUrl", "avatar_url", "profileImage").orEmpty(),
                                ownerEmail = optMeaningfulString(item, "ownerEmail", "owner_email").orEmpty(),
                                memberCount = item.optInt("memberCount", item.optInt("member_count", 0)),
                                isArchived = if (item.has("isArchived")) item.optBoolean("isArchived", false) else item.optBoolean("is_archived", false),
                                isPinned = if (item.has("isPinned")) item.optBoolean("isPinned", false) else item.optBoolean("is_pinned", false),
                                createdAt = optMeaningfulString(item, "createdAt", "created_at"),
                                updatedAt = optMeaningfulString(item, "updatedAt", "updated_at"),
                                lastActivityAt = optMeaningfulString(item, "lastActivityAt", "last_activity_at"),
                                lastMessageText = optMeaningfulString(item, "lastMessageText", "last_message_text").orEmpty(),
                                lastMessageType = optMeaningfulString(item, "lastMessageType", "last_message_type") ?: "text",
                                lastAttachmentUrl = optMeaningfulString(item, "lastAttachmentUrl", "last_attachment_url").orEmpty(),
                                lastMessageCreatedAt = optMeaningfulString(item, "lastMessageCreatedAt", "last_message_created_at"),
                                lastMessageSenderEmail = optMeaningfulString(item, "lastMessageSenderEmail", "last_message_sender_email").orEmpty(),
                                lastMessageSenderUsername = optMeaningfulString(item, "lastMessageSenderUsername", "last_message_sender_username").orEmpty(),
                                unreadCount = item.optInt("unreadCount", item.optInt("unread_count", 0)),
                            ),
                        )
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                },
            ),
        )
    }

    fun setGroupArchived(groupId: String, isArchived: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        updateGroupOrganizationState(groupId, "archive", "isArchived", isArchived, onSuccess, onError)
    }

    fun setGroupPinned(groupId: String, isPinned: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        updateGroupOrganizationState(groupId, "pin", "isPinned", isPinned, onSuccess, onError)
    }

    fun setDirectArchived(chatId: String, isArchived: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        updateDirectOrganizationState(chatId, "archive", "isArchived", isArchived, onSuccess, onError)
    }

    fun setDirectPinned(chatId: String, isPinned: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        updateDirectOrganizationState(chatId, "pin", "isPinned", isPinned, onSuccess, onError)
    }

    fun leaveGroup(groupId: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        postGroupAction(groupId, "leave", onSuccess, onError)
    }

    fun deleteGroup(groupId: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        postGroupAction(groupId, "delete", onSuccess, onError)
    }

    fun getGroupMembers(
        groupId: String,
        onSuccess: (List<GroupMemberItem>) -> Unit,
        onError: (String) -> Unit,
    ) {
        val myEmail = currentEmail()
        if (myEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val url = "$BASE_URL/groups/$groupId/members?userEmail=${URLEncoder.encode(myEmail, StandardCharsets.UTF_8.name())}"
        val req = Request.Builder().url(url).get().build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, resp ->
                    val body = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) return@create onError(extractError(body))
                    try {
                        val root = JSONObject(body)
                        if (!root.optBoolean("ok", false)) {
                            return@create onError(extractError(body))
                        }

                        val source = root.optJSONArray("items") ?: JSONArray()
                        val result = ArrayList<GroupMemberItem>(source.length())
                        for (i in 0 until source.length()) {
                            val item = source.optJSONObject(i) ?: continue
                            val email = optMeaningfulString(item, "email", "userEmail", "user_email").orEmpty()
                            if (email.isBlank()) continue
                            val status = optMeaningfulString(item, "status", "presence_status")
                            result.add(
                                GroupMemberItem(
                                    email = email,
                                    username = optMeaningfulString(item, "username", "name") ?: displayNameFromEmail(email),
                                    profileImage = optMeaningfulString(
                                        item,
                                        "profileImage",
                                        "profile_image",
                                        "avatarUrl",
                                        "avatar_url",
                                    ).orEmpty(),
                                    role = optMeaningfulString(item, "role").orEmpty().ifBlank { "member" },
                                    roleId = optMeaningfulString(item, "roleId", "role_id"),
                                    joinedAt = optMeaningfulString(item, "joinedAt", "joined_at"),
                                    muteUntil = optMeaningfulString(item, "muteUntil", "mute_until"),
                                    // Without an explicit online flag, the presence status decides
                                    isOnline = when {
                                        item.has("isOnline") -> item.optBoolean("isOnline", false)
                                        item.has("is_online") -> item.optBoolean("is_online", false)
                                        else -> status.equals("online", ignoreCase = true)
                                    },
                                    lastSeen = optMeaningfulString(item, "lastSeen", "last_seen", "updatedAt", "updated_at"),
                                ),
                            )
                        }
                        onSuccess(result)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                },
            ),
        )
    }

    private fun updateGroupOrganizationState(
        groupId: String,
        path: String,
        key: String,
        value: Boolean,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        val myEmail = currentEmail()
        if (myEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val bodyJson = JSONObject()
            .put("userEmail", myEmail)
            .put(key, value)

        val req = Request.Builder()
            .url("$BASE_URL/groups/$groupId/$path")
            .post(bodyJson.toString().toRequestBody(JSON))
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, resp ->
                    val body = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) return@create onError(extractError(body))
                    try {
                        val root = JSONObject(body)
                        if (!root.optBoolean("ok", false)) {
                            return@create onError(extractError(body))
                        }
                        onSuccess()
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                },
            ),
        )
    }

    private fun updateDirectOrganizationState(
        chatId: String,
        path: String,
        key: String,
        value: Boolean,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        val myEmail = currentEmail()
        if (myEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (chatId.isBlank()) {
            onError("chatId is blank")
            return
        }

        val bodyJson = JSONObject()
            .put("userEmail", myEmail)
            .put(key, value)

        val req = Request.Builder()
            .url("$BASE_URL/chats/$chatId/$path")
            .post(bodyJson.toString().toRequestBody(JSON))
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, resp ->
                    val body = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) return@create onError(extractError(body))
                    try {
                        val root = JSONObject(body)
                        if (!root.optBoolean("ok", false)) {
                            return@create onError(extractError(body))
                        }
                        onSuccess()
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                },
            ),
        )
    }

    private fun postGroupAction(
        groupId: String,
        action: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        val myEmail = currentEmail()
        if (myEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val bodyJson = JSONObject().put("userEmail", myEmail)
        val req = Request.Builder()
            .url("$BASE_URL/groups/$groupId/$action")
            .post(bodyJson.toString().toRequestBody(JSON))
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, resp ->
                    val body = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) return@create onError(extractError(body))
                    try {
                        val root = JSONObject(body)
                        if (!root.optBoolean("ok", false)) {
                            return@create onError(extractError(body))
                        }
                        onSuccess()
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                },
            ),
        )
    }

}
