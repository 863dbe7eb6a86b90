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

    private const val BASE_URL = "https://messenger.example/api"
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun createGroupInviteLink(
        groupId: String,
        durationMs: Long,
        maxUses: Int,
        onSuccess: (GroupInviteLinkItem) -> Unit,
        onError: (String) -> Unit
    ) {
        val actor = currentEmail()
        if (actor.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }
        if (durationMs <= 0L) {
            onError("durationMs must be > 0")
            return
        }

        val payload = JSONObject()
            .put("actorEmail", actor)
            .put("durationMs", durationMs)
            .put("maxUses", maxUses)

        val request = Request.Builder()
            .url("$BASE_URL/groups/$groupId/invite-links")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, error -> onError(error.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val success = response.isSuccessful
                    response.close()
                    if (!success) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        // The link may come wrapped in "item" or at the top level.
                        val itemObj = json.optJSONObject("item") ?: json
                        val token = optMeaningfulString(itemObj, "token").orEmpty()
                        val link = optMeaningfulString(itemObj, "link").orEmpty()
                        if (token.isBlank() || link.isBlank()) {
                            onError("invite link response is incomplete")
                            return@create
                        }

                        onSuccess(
                            GroupInviteLinkItem(
                                token = token,
                                groupId = optMeaningfulString(itemObj, "groupId", "group_id").orEmpty(),
                                link = link,
                                createdAt = optMeaningfulString(itemObj, "createdAt", "created_at"),
                                expiresAt = optMeaningfulString(itemObj, "expiresAt", "expires_at"),
                                maxUses = itemObj.optInt("maxUses", itemObj.optInt("max_uses", 0)),
                                usedCount = itemObj.optInt("usedCount", itemObj.optInt("used_count", 0))
                            )
                        )
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun getIncomingGroupInvites(
        onSuccess: (List<IncomingGroupInviteItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val actor = currentEmail()
        if (actor.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val encodedEmail = URLEncoder.encode(actor, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("$BASE_URL/groups/invites?userEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, error -> onError(error.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val success = response.isSuccessful
                    response.close()
                    if (!success) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val array = json.optJSONArray("items") ?: JSONArray()
                        val invites = ArrayList<IncomingGroupInviteItem>(array.length())
                        for (index in 0 until array.length()) {
                            val item = array.optJSONObject(index) ?: continue
                            val id = optMeaningfulString(item, "id").orEmpty()
                            val groupId = optMeaningfulString(item, "groupId", "group_id").orEmpty()
                            if (id.isBlank() || groupId.isBlank()) continue
                            invites.add(
                                IncomingGroupInviteItem(
                                    id = id,
                                    groupId = groupId,
                                    groupName = optMeaningfulString(item, "groupName", "group_name") ?: "Group",
                                    inviterEmail = optMeaningfulString(item, "inviterEmail", "inviter_email").orEmpty(),
                                    inviterName = optMeaningfulString(item, "inviterName", "inviter_name").orEmpty(),
                                    createdAt = optMeaningfulString(item, "createdAt", "created_at")
                                )
                            )
                        }
                        onSuccess(invites)
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    // The target is sent trimmed.
    fun inviteUserToGroup(
        groupId: String,
        target: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val actor = currentEmail()
        if (actor.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }
        if (target.isBlank()) {
            onError("target is blank")
            return
        }

        val payload = JSONObject()
            .put("actorEmail", actor)
            .put("target", target.trim())

        val request = Request.Builder()
            .url("$BASE_URL/groups/$groupId/invites")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, error -> onError(error.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val success = response.isSuccessful
                    response.close()
                    if (!success) {
                        onError(extractError(bodyText))
                    } else {
                        onSuccess()
                    }
                }
            )
        )
    }

    fun acceptIncomingGroupInvite(
        inviteId: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        postIncomingGroupInviteAction(
            inviteId = inviteId,
            route = "accept",
            onSuccess = onSuccess,
            onError = onError
        )
    }

    fun declineIncomingGroupInvite(
        inviteId: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        postIncomingGroupInviteAction(
            inviteId = inviteId,
            route = "decline",
            onSuccess = onSuccess,
            onError = onError
        )
    }

    private fun postIncomingGroupInviteAction(
        inviteId: String,
        route: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val actor = currentEmail()
        if (actor.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (inviteId.isBlank()) {
            onError("inviteId is blank")
            return
        }

        val payload = JSONObject().put("actorEmail", actor)
        val request = Request.Builder()
            .url("$BASE_URL/groups/invites/$inviteId/$route")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, error -> onError(error.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val success = response.isSuccessful
                    response.close()
                    if (!success) {
                        onError(extractError(bodyText))
                    } else {
                        onSuccess()
                    }
                }
            )
        )
    }

    fun joinGroupByInviteLink(
        groupId: String,
        token: String,
        onSuccess: (alreadyMember: Boolean) -> Unit,
        onError: (String) -> Unit
    ) {
        val actor = currentEmail()
        if (actor.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || token.isBlank()) {
            onError("groupId and token are required")
            return
        }

        val payload = JSONObject()
            .put("groupId", groupId)
            .put("token", token)
            .put("actorEmail", actor)

        val request = Request.Builder()
            .url("$BASE_URL/groups/join-by-link")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, error -> onError(error.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val success = response.isSuccessful
                    response.close()
                    if (!success) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        onSuccess(json.optBoolean("alreadyMember", false))
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    // ====================================================
    // Group member moderation actions
    // ====================================================
    fun kickGroupMember(groupId: String, memberEmail: String, reason: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        moderateGroupMember(groupId, memberEmail, "kick", reason, null, onSuccess, onError)
    }

    fun banGroupMember(groupId: String, memberEmail: String, reason: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        moderateGroupMember(groupId, memberEmail, "ban", reason, null, onSuccess, onError)
    }

    fun muteGroupMember(groupId: String, memberEmail: String, durationMinutes: Int, onSuccess: () -> Unit, onError: (String) -> Unit) {
        moderateGroupMember(groupId, memberEmail, "mute", null, durationMinutes, onSuccess, onError)
    }

    fun unmuteGroupMember(groupId: String, memberEmail: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        moderateGroupMember(groupId, memberEmail, "unmute", null, null, onSuccess, onError)
    }

    fun setGroupAdmin(groupId: String, memberEmail: String, isAdmin: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val actor = currentEmail()
        if (actor.isBlank()) { onError("Current user email is missing"); return }
        if (groupId.isBlank() || memberEmail.isBlank()) { onError("groupId and memberEmail are required"); return }

        val body = JSONObject()
            .put("actorEmail", actor)
            .put("isAdmin", isAdmin)

        val encodedMember = URLEncoder.encode(memberEmail.trim(), StandardCharsets.UTF_8.name())

        val request = Request.Builder()
            .url("$BASE_URL/groups/$groupId/members/$encodedMember/admin")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, error -> onError(error.message ?: "Network error") },
                { _, response ->
                    val responseBody = response.body?.string().orEmpty()
                    val success = response.isSuccessful
                    response.close()
                    if (!success) onError(extractError(responseBody))
                    else {
                        try {
                            val json = JSONObject(responseBody)
                            if (json.optBoolean("ok", false)) onSuccess() else onError(extractError(responseBody))
                        } catch (e: Exception) {
                            onError(e.message ?: "Response parse error")
                        }
                    }
                }
            )
        )
    }
}
