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
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun updatePresence(
        isOnline: Boolean,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val payload = JSONObject()
            .put("senderEmail", senderEmail)
            .put("isOnline", isOnline)
            .put("status", if (isOnline) "online" else "offline")

        val request = Request.Builder()
            .url("https://messenger-host.example/api/presence/update")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, ex -> onError(ex.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val successful = response.isSuccessful
                    response.close()
                    if (!successful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                },
            ),
        )
    }

    fun getPresence(
        email: String,
        onSuccess: (PresenceStatus) -> Unit,
        onError: (String) -> Unit,
    ) {
        val normalizedEmail = email.trim()
        if (normalizedEmail.isBlank()) {
            onError("Email is blank")
            return
        }

        val request = Request.Builder()
            .url(
                "https://messenger-host.example/api/presence?email=${
                    URLEncoder.encode(normalizedEmail, StandardCharsets.UTF_8.name())
                }",
            )
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, ex -> onError(ex.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val successful = response.isSuccessful
                    response.close()
                    if (!successful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val root = JSONObject(bodyText)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val item = root.optJSONObject("item") ?: root
                        val status = item.optMeaningfulString("status", "presence_status")
                        val isOnline = when {
                            item.has("isOnline") -> item.optBoolean("isOnline", false)
                            item.has("is_online") -> item.optBoolean("is_online", false)
                            !status.isNullOrBlank() -> status.equals("online", ignoreCase = true)
                            else -> false
                        }

                        onSuccess(
                            PresenceStatus(
                                isOnline,
                                item.optMeaningfulString("lastSeen", "last_seen", "updatedAt", "updated_at"),
                                status,
                            ),
                        )
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                },
            ),
        )
    }

    fun searchUsers(
        query: String,
        limit: Int = 30,
        onSuccess: (List<UserSearchItem>) -> Unit,
        onError: (String) -> Unit,
    ) {
        val trimmed = query.trim()
        if (trimmed.isBlank()) {
            onSuccess(emptyList())
            return
        }

        val request = Request.Builder()
            .url(
                "https://messenger-host.example/api/users/search?q=${
                    URLEncoder.encode(trimmed, StandardCharsets.UTF_8.name())
                }&limit=$limit",
            )
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, ex -> onError(ex.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val successful = response.isSuccessful
                    response.close()
                    if (!successful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val root = JSONObject(bodyText)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val items = root.optJSONArray("items") ?: JSONArray()
                        val results = ArrayList<UserSearchItem>(items.length())
                        for (i in 0 until items.length()) {
                            val item = items.optJSONObject(i) ?: continue
                            val email = item.optMeaningfulString("email").orEmpty()
                            if (email.isBlank()) continue

                            results.add(
                                UserSearchItem(
                                    email = email,
                                    username = item.optMeaningfulString("username", "displayName")
                                        ?: displayNameFromEmail(email),
                                    profileImage = item.optMeaningfulString(
                                        "profileImage",
                                        "profile_image",
                                        "avatarUrl",
                                        "avatar_url",
                                    ).orEmpty(),
                                    about = item.optMeaningfulString("about", "bio").orEmpty(),
                                    isOnline = when {
                                        item.has("isOnline") -> item.optBoolean("isOnline", false)
                                        item.has("is_online") -> item.optBoolean("is_online", false)
                                        else -> item.optMeaningfulString("status", "presence_status")?.equals("online", ignoreCase = true) == true
                                    },
                                    lastSeen = item.optMeaningfulString("lastSeen", "last_seen", "updatedAt", "updated_at"),
                                    avatarUpdatedAt = item.optLong("avatarUpdatedAt", item.optLong("avatar_updated_at", 0L)),
                                ),
                            )
                        }
                        onSuccess(results)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                },
            ),
        )
    }

    fun getUserProfile(
        email: String,
        onSuccess: (UserSearchItem) -> Unit,
        onError: (String) -> Unit,
    ) {
        val normalizedEmail = email.trim()
        if (normalizedEmail.isBlank()) {
            onError("Email is blank")
            return
        }

        val request = Request.Builder()
            .url(
                "https://messenger-host.example/api/users/by-email?email=${
                    URLEncoder.encode(normalizedEmail, StandardCharsets.UTF_8.name())
                }",
            )
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, ex -> onError(ex.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val successful = response.isSuccessful
                    response.close()
                    if (!successful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val root = JSONObject(bodyText)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val item = root.optJSONObject("item") ?: root
                        val resolvedEmail = item.optMeaningfulString("email").orEmpty()
                        if (resolvedEmail.isBlank()) {
                            onError("email missing in response")
                            return@create
                        }

                        val userItem = UserSearchItem(
                            email = resolvedEmail,
                            username = item.optMeaningfulString("username", "displayName")
                                ?: displayNameFromEmail(resolvedEmail),
                            profileImage = item.optMeaningfulString(
                                "profileImage",
                                "profile_image",
                                "avatarUrl",
                                "avatar_url",
                            ).orEmpty(),
                            about = item.optMeaningfulString("about", "bio").orEmpty(),
                            isOnline = when {
                                item.has("isOnline") -> item.optBoolean("isOnline", false)
                                item.has("is_online") -> item.optBoolean("is_online", false)
                                else -> item.optMeaningfulString("status", "presence_status")?.equals("online", ignoreCase = true) == true
                            },
                            lastSeen = item.optMeaningfulString("lastSeen", "last_seen", "updatedAt", "updated_at"),
                            avatarUpdatedAt = item.optLong("avatarUpdatedAt", item.optLong("avatar_updated_at", 0L)),
                        )

                        // Refine online state from the presence endpoint; if that fails, deliver the profile as fetched.
                        getPresence(
                            resolvedEmail,
                            onSuccess = { presence ->
                                onSuccess(
                                    userItem.copy(
                                        isOnline = presence.isOnline,
                                        lastSeen = presence.lastSeen ?: userItem.lastSeen,
                                    ),
                                )
                            },
                            onError = { onSuccess(userItem) },
                        )
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                },
            ),
        )
    }

    fun syncRegisteredUser(
        email: String,
        username: String,
        password: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {},
    ) {
        val normalizedEmail = email.trim()
        val normalizedUsername = username.trim()
        val normalizedPassword = password.trim()

        if (normalizedEmail.isBlank()) {
            onError("Email is blank")
            return
        }
        if (normalizedUsername.isBlank()) {
            onError("Username is blank")
            return
        }
        if (normalizedPassword.length < 6) {
            onError("Password is too short")
            return
        }

        val payload = JSONObject()
            .put("email", normalizedEmail)
            .put("username", normalizedUsername)
            .put("password", normalizedPassword)

        val request = Request.Builder()
            .url("https://messenger-host.example/api/users/sync-registration")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, ex -> onError(ex.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val successful = response.isSuccessful
                    response.close()
                    if (!successful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                },
            ),
        )
    }

    fun getMyProfile(
        onSuccess: (UserSearchItem) -> Unit,
        onError: (String) -> Unit,
    ) {
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val request = Request.Builder()
            .url("https://messenger-host.example/api/users/me?email=${URLEncoder.encode(currentEmail, StandardCharsets.UTF_8.name())}")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, ex -> onError(ex.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val successful = response.isSuccessful
                    response.close()
                    if (!successful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val root = JSONObject(bodyText)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val item = root.optJSONObject("item") ?: root
                        val email = item.optMeaningfulString("email").orEmpty()
                        if (email.isBlank()) {
                            onError("email missing in response")
                            return@create
                        }

                        onSuccess(
                            UserSearchItem(
                                email = email,
                                username = item.optMeaningfulString("username", "displayName")
                                    ?: displayNameFromEmail(email),
                                profileImage = item.optMeaningfulString(
                                    "profileImage",
                                    "profile_image",
                                    "avatarUrl",
                                    "avatar_url",
                                ).orEmpty(),
                                about = item.optMeaningfulString("about", "bio").orEmpty(),
                                isOnline = when {
                                    item.has("isOnline") -> item.optBoolean("isOnline", false)
                                    item.has("is_online") -> item.optBoolean("is_online", false)
                                    else -> item.optMeaningfulString("status", "presence_status")?.equals("online", ignoreCase = true) == true
                                },
                                lastSeen = item.optMeaningfulString("lastSeen", "last_seen", "updatedAt", "updated_at"),
                                avatarUpdatedAt = item.optLong("avatarUpdatedAt", item.optLong("avatar_updated_at", 0L)),
                            ),
                        )
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                },
            ),
        )
    }

}
