package com.example.vibechat.chats

import com.example.vibechat.ChatHttpCallbacks
import com.example.vibechat.ChatHttpClients
import com.example.vibechat.groups.GroupRole
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

// Group member moderation, group mod-log, role and read requests, and direct chat clearing.
// Members used here but declared elsewhere in ServerChatsApi:
//   private fun JSONObject.optMeaningfulString(vararg keys: String): String?
//   private fun currentEmail(): String
//   fun clearGroupChat(groupId: String, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {})
//   private fun extractError(bodyText: String): String
//   class GroupModLogEntry(String, String, String, String, String, String?, String?)
//   class GroupRolesResult(Boolean, List<GroupRole>)
object ServerChatsApi {

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    private fun moderateGroupMember(
        groupId: String,
        memberEmail: String,
        action: String,
        reason: String?,
        durationMinutes: Int?,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val actorEmail = currentEmail()
        if (actorEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || memberEmail.isBlank()) {
            onError("groupId and memberEmail are required")
            return
        }

        val bodyJson = JSONObject().put("actorEmail", actorEmail)
        if (!reason.isNullOrBlank()) bodyJson.put("reason", reason)
        if (durationMinutes != null) bodyJson.put("durationMinutes", durationMinutes)
        val encodedMember = URLEncoder.encode(memberEmail.trim(), StandardCharsets.UTF_8.name())
        val url = "https://messenger-host.example/api/groups/$groupId/members/$encodedMember/$action"
        val request = Request.Builder()
            .url(url)
            .post(bodyJson.toString().toRequestBody(jsonMediaType))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, ex -> onError(ex.message ?: "Network error") },
                onResponse = { _, response ->
                    val responseBody = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(responseBody))
                        return@create
                    }
                    try {
                        val json = JSONObject(responseBody)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(responseBody))
                            return@create
                        }
                        onSuccess()
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun getGroupModLogs(
        groupId: String,
        onSuccess: (List<GroupModLogEntry>) -> Unit,
        onError: (String) -> Unit
    ) {
        val userEmail = currentEmail()
        if (userEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val encodedEmail = URLEncoder.encode(userEmail, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/mod-logs?userEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, ex -> onError(ex.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(body))
                        return@create
                    }
                    try {
                        val json = JSONObject(body)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(body))
                            return@create
                        }
                        val items = json.optJSONArray("items") ?: JSONArray()
                        val out = ArrayList<GroupModLogEntry>(items.length())
                        for (i in 0 until items.length()) {
                            val item = items.optJSONObject(i) ?: continue
                            out.add(
                                GroupModLogEntry(
                                    item.optMeaningfulString("id") ?: "",
                                    item.optMeaningfulString("actorEmail", "actor_email") ?: "",
                                    item.optMeaningfulString("actorUsername", "actor_username") ?: "",
                                    item.optMeaningfulString("targetEmail", "target_email") ?: "",
                                    item.optMeaningfulString("action") ?: "",
                                    item.optMeaningfulString("reason"),
                                    item.optMeaningfulString("createdAt", "created_at")
                                )
                            )
                        }
                        onSuccess(out)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun getGroupRoles(
        groupId: String,
        onSuccess: (GroupRolesResult) -> Unit,
        onError: (String) -> Unit
    ) {
        val userEmail = currentEmail()
        if (userEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val encodedEmail = URLEncoder.encode(userEmail, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/roles?userEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, ex -> onError(ex.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(body))
                        return@create
                    }
                    try {
                        val json = JSONObject(body)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(body))
                            return@create
                        }
                        val items = json.optJSONArray("items") ?: JSONArray()
                        val out = ArrayList<GroupRole>(items.length())
                        for (i in 0 until items.length()) {
                            val item = items.optJSONObject(i) ?: continue
                            val id = item.optMeaningfulString("id", "roleId", "role_id") ?: ""
                            val name = item.optMeaningfulString("name") ?: ""
                            if (id.isBlank() || name.isBlank()) continue
                            out.add(
                                GroupRole(
                                    id = id,
                                    name = name,
                                    canWrite = item.optBoolean("canWrite", item.optBoolean("can_write", false)),
                                    canMedia = item.optBoolean("canMedia", item.optBoolean("can_media", false)),
                                    canPin = item.optBoolean("canPin", item.optBoolean("can_pin", false)),
                                    canMentionAll = item.optBoolean("canMentionAll", item.optBoolean("can_mention_all", false)),
                                    canForward = item.optBoolean("canForward", item.optBoolean("can_forward", false)),
                                    canReact = item.optBoolean("canReact", item.optBoolean("can_react", false)),
                                    canLinks = item.optBoolean("canLinks", item.optBoolean("can_links", false)),
                                    canPolls = item.optBoolean("canPolls", item.optBoolean("can_polls", false)),
                                    canMentions = item.optBoolean("canMentions", item.optBoolean("can_mentions", false))
                                )
                            )
                        }
                        onSuccess(GroupRolesResult(json.optBoolean("canEdit", false), out))
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun saveGroupRole(
        groupId: String,
        role: GroupRole,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val actorEmail = currentEmail()
        if (actorEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }
        val bodyJson = JSONObject()
            .put("actorEmail", actorEmail)
            .put("roleId", role.id)
            .put("name", role.name)
            .put("canWrite", role.canWrite)
            .put("canMedia", role.canMedia)
            .put("canPin", role.canPin)
            .put("canMentionAll", role.canMentionAll)
            .put("canForward", role.canForward)
            .put("canReact", role.canReact)
            .put("canLinks", role.canLinks)
            .put("canPolls", role.canPolls)
            .put("canMentions", role.canMentions)
        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/roles")
            .post(bodyJson.toString().toRequestBody(jsonMediaType))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, ex -> onError(ex.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(body))
                        return@create
                    }
                    try {
                        val json = JSONObject(body)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(body))
                            return@create
                        }
                        onSuccess()
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun assignGroupMemberRole(
        groupId: String,
        memberEmail: String,
        roleId: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val actorEmail = currentEmail()
        if (actorEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || memberEmail.isBlank()) {
            onError("groupId and memberEmail are required")
            return
        }
        val bodyJson = JSONObject()
            .put("actorEmail", actorEmail)
            .put("memberEmail", memberEmail)
            .put("roleId", roleId)
        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/member-roles")
            .post(bodyJson.toString().toRequestBody(jsonMediaType))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, ex -> onError(ex.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(body))
                        return@create
                    }
                    try {
                        val json = JSONObject(body)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(body))
                            return@create
                        }
                        onSuccess()
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun markGroupRead(
        groupId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val userEmail = currentEmail()
        if (userEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val bodyJson = JSONObject().put("userEmail", userEmail)
        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/read")
            .post(bodyJson.toString().toRequestBody(jsonMediaType))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, ex -> onError(ex.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun clearDirectChat(
        chatId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (chatId.isBlank()) {
            onError("chatId is blank")
            return
        }

        val bodyJson = JSONObject().put("senderEmail", senderEmail)
        val request = Request.Builder()
            .url("https://messenger-host.example/api/chats/$chatId/clear")
            .post(bodyJson.toString().toRequestBody(jsonMediaType))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, ex -> onError(ex.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

}
