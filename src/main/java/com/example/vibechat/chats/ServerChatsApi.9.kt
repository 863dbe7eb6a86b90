package com.example.vibechat.chats

import com.example.vibechat.ChatHttpCallbacks
import com.example.vibechat.ChatHttpClients
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object ServerChatsApi {
    private val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()

    fun updateMyProfile(
        username: String?,
        about: String?,
        profileImage: String?,
        avatarUpdatedAt: Long?,
        onSuccess: (UserSearchItem) -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val payload = JSONObject().apply {
            put("email", email)
            username?.let { put("username", it) }
            about?.let { put("about", it) }
            profileImage?.let { put("profileImage", it) }
            avatarUpdatedAt?.let { put("avatarUpdatedAt", it) }
        }

        val req = Request.Builder()
            .url("https://messenger.example/api/users/me")
            .patch(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        val call = ChatHttpClients.newClient().newCall(req)
        call.enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
                val bodyString = response.body?.string().orEmpty()
                val isSuccessful = response.isSuccessful
                response.close()

                if (!isSuccessful) {
                    onError(extractError(bodyString))
                    return@create
                }

                try {
                    val root = JSONObject(bodyString)
                    if (!root.optBoolean("ok", false)) {
                        onError(extractError(bodyString))
                        return@create
                    }

                    val item = root.optJSONObject("item") ?: root
                    val responseEmail = item.optMeaningfulString("email") ?: ""
                    if (responseEmail.isBlank()) {
                        onError("email missing in response")
                        return@create
                    }

                    onSuccess(
                        UserSearchItem(
                            email = responseEmail,
                            displayName = item.optMeaningfulString("username", "displayName") ?: displayNameFromEmail(responseEmail),
                            profileImage = item.optMeaningfulString("profileImage", "profile_image", "avatarUrl", "avatar_url") ?: "",
                            about = item.optMeaningfulString("about", "bio") ?: "",
                            isOnline = if (item.has("isOnline")) item.optBoolean("isOnline", false) else if (item.has("is_online")) item.optBoolean("is_online", false) else item.optMeaningfulString("status", "presence_status")?.equals("online", ignoreCase = true) == true,
                            lastSeen = item.optMeaningfulString("lastSeen", "last_seen", "updatedAt", "updated_at"),
                            avatarUpdatedAt = item.optLong("avatarUpdatedAt", item.optLong("avatar_updated_at", 0L))
                        )
                    )
                } catch (e: Exception) {
                    onError(e.message ?: "Response parse error")
                }
            }
        ))
    }

    fun login(
        email: String,
        password: String,
        onSuccess: (UserSearchItem) -> Unit,
        onError: (String) -> Unit
    ) {
        val trimmedEmail = email.trim()
        val trimmedPassword = password.trim()

        if (trimmedEmail.isBlank()) {
            onError("Email is blank")
            return
        }

        if (trimmedPassword.length < 6) {
            onError("Password is too short")
            return
        }

        val payload = JSONObject()
            .put("email", trimmedEmail)
            .put("password", trimmedPassword)

        val req = Request.Builder()
            .url("https://messenger.example/api/auth/login")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        val call = ChatHttpClients.newClient().newCall(req)
        call.enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
                val bodyString = response.body?.string().orEmpty()
                val isSuccessful = response.isSuccessful
                response.close()

                if (!isSuccessful) {
                    onError(extractError(bodyString))
                    return@create
                }

                try {
                    val root = JSONObject(bodyString)
                    if (!root.optBoolean("ok", false)) {
                        onError(extractError(bodyString))
                        return@create
                    }

                    val item = root.optJSONObject("item") ?: root
                    val responseEmail = item.optMeaningfulString("email") ?: ""
                    if (responseEmail.isBlank()) {
                        onError("email missing in response")
                        return@create
                    }

                    onSuccess(
                        UserSearchItem(
                            email = responseEmail,
                            displayName = item.optMeaningfulString("username", "displayName") ?: displayNameFromEmail(responseEmail),
                            profileImage = item.optMeaningfulString("profileImage", "profile_image", "avatarUrl", "avatar_url") ?: "",
                            about = item.optMeaningfulString("about", "bio") ?: "",
                            isOnline = true,
                            lastSeen = null,
                            avatarUpdatedAt = item.optLong("avatarUpdatedAt", item.optLong("avatar_updated_at", 0L))
                        )
                    )
                } catch (e: Exception) {
                    onError(e.message ?: "Response parse error")
                }
            }
        ))
    }

    fun getGroupsList(
        onSuccess: (List<GroupListItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val url = "https://messenger.example/api/groups/list?userEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}"
        val call = ChatHttpClients.newClient()
            .newCall(Request.Builder().url(url).get().build())

        call.enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
                val bodyString = response.body?.string().orEmpty()
                val isSuccessful = response.isSuccessful
                response.close()

                if (!isSuccessful) {
                    onError(extractError(bodyString))
                    return@create
                }

                try {
                    val root = JSONObject(bodyString)
                    if (!root.optBoolean("ok", false)) {
                        onError(extractError(bodyString))
                        return@create
                    }

                    val arr = root.optJSONArray("items") ?: JSONArray()
                    val out = ArrayList<GroupListItem>(arr.length())

                    for (i in 0 until arr.length()) {
                        val item = arr.optJSONObject(i) ?: continue
                        val id = item.optMeaningfulString("id") ?: ""
                        if (id.isBlank()) continue

                        out.add(
                            GroupListItem(
                                id = id,
                                name = item.optMeaningfulString("name") ?: "Group",
                                description = item.optMeaningfulString("description") ?: "",
                                rules = item.optMeaningfulString("rules") ?: "",
                                avatarUrl = item.optMeaningfulString("avatarUrl", "avatar_url", "profileImage") ?: "",
                                ownerEmail = item.optMeaningfulString("ownerEmail", "owner_email") ?: "",
                                memberCount = item.optInt("memberCount", item.optInt("member_count", 0)),
                                isArchived = if (item.has("isArchived")) item.optBoolean("isArchived", false) else if (item.has("is_archived")) item.optBoolean("is_archived", false) else false,
                                isPinned = if (item.has("isPinned")) item.optBoolean("isPinned", false) else if (item.has("is_pinned")) item.optBoolean("is_pinned", false) else false,
                                createdAt = item.optMeaningfulString("createdAt", "created_at"),
                                updatedAt = item.optMeaningfulString("updatedAt", "updated_at"),
                                lastActivityAt = item.optMeaningfulString("lastActivityAt", "last_activity_at"),
                                lastMessageText = item.optMeaningfulString("lastMessageText", "last_message_text") ?: "",
                                lastMessageType = item.optMeaningfulString("lastMessageType", "last_message_type") ?: "text",
                                lastAttachmentUrl = item.optMeaningfulString("lastAttachmentUrl", "last_attachment_url") ?: "",
                                lastMessageCreatedAt = item.optMeaningfulString("lastMessageCreatedAt", "last_message_created_at"),
                                lastMessageSenderEmail = item.optMeaningfulString("lastMessageSenderEmail", "last_message_sender_email") ?: "",
                                lastMessageSenderUsername = item.optMeaningfulString("lastMessageSenderUsername", "last_message_sender_username") ?: "",
                                unreadCount = item.optInt("unreadCount", item.optInt("unread_count", 0))
                            )
                        )
                    }

                    onSuccess(out)
                } catch (e: Exception) {
                    onError(e.message ?: "Response parse error")
                }
            }
        ))
    }

    fun createGroup(
        name: String,
        description: String = "",
        avatarUrl: String? = null,
        onSuccess: (GroupListItem) -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val trimmedName = name.trim()
        if (trimmedName.length < 2) {
            onError("Group name is too short")
            return
        }

        val payload = JSONObject()
            .put("name", trimmedName)
            .put("description", description.trim())
            .put("ownerEmail", email)
        if (!avatarUrl.isNullOrBlank()) {
            payload.put("avatarUrl", avatarUrl.trim())
        }

        val req = Request.Builder()
            .url("https://messenger.example/api/groups")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        val call = ChatHttpClients.newClient().newCall(req)
        call.enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
                val bodyString = response.body?.string().orEmpty()
                val isSuccessful = response.isSuccessful
                response.close()

                if (!isSuccessful) {
                    onError(extractError(bodyString))
                    return@create
                }

                try {
                    val root = JSONObject(bodyString)
                    if (!root.optBoolean("ok", false)) {
                        onError(extractError(bodyString))
                        return@create
                    }

                    val item = root.optJSONObject("item") ?: root
                    val id = item.optMeaningfulString("id") ?: ""
                    if (id.isBlank()) {
                        onError("group id missing in response")
                        return@create
                    }

                    onSuccess(
                        GroupListItem(
                            id = id,
                            name = item.optMeaningfulString("name") ?: "Group",
                            description = item.optMeaningfulString("description") ?: "",
                            rules = item.optMeaningfulString("rules") ?: "",
                            avatarUrl = item.optMeaningfulString("avatarUrl", "avatar_url", "profileImage") ?: "",
                            ownerEmail = item.optMeaningfulString("ownerEmail", "owner_email") ?: "",
                            memberCount = item.optInt("memberCount", item.optInt("member_count", 0)),
                            isArchived = if (item.has("isArchived")) item.optBoolean("isArchived", false) else if (item.has("is_archived")) item.optBoolean("is_archived", false) else false,
                            isPinned = if (item.has("isPinned")) item.optBoolean("isPinned", false) else if (item.has("is_pinned")) item.optBoolean("is_pinned", false) else false,
                            createdAt = item.optMeaningfulString("createdAt", "created_at"),
                            updatedAt = item.optMeaningfulString("updatedAt", "updated_at"),
                            lastActivityAt = item.optMeaningfulString("lastActivityAt", "last_activity_at"),
                            lastMessageText = item.optMeaningfulString("lastMessageText", "last_message_text") ?: "",
                            lastMessageType = item.optMeaningfulString("lastMessageType", "last_message_type") ?: "text",
                            lastAttachmentUrl = item.optMeaningfulString("lastAttachmentUrl", "last_attachment_url") ?: "",
                            lastMessageCreatedAt = item.optMeaningfulString("lastMessageCreatedAt", "last_message_created_at"),
                            lastMessageSenderEmail = item.optMeaningfulString("lastMessageSenderEmail", "last_message_sender_email") ?: "",
                            lastMessageSenderUsername = item.optMeaningfulString("lastMessageSenderUsername", "last_message_sender_username") ?: "",
                            unreadCount = item.optInt("unreadCount", item.optInt("unread_count", 0))
                        )
                    )
                } catch (e: Exception) {
                    onError(e.message ?: "Response parse error")
                }
            }
        ))
    }

}
