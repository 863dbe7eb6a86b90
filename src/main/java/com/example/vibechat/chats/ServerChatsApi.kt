/*
 * Wraps the messenger backend's JSON-over-HTTP API as one singleton of callback-style calls:
 * direct chats, groups, polls, pins, reactions, presence, profiles, invites, moderation, password
 * recovery and admin tools. Public methods check their arguments and, in most cases, the session
 * email from currentEmail(). Any failed check goes to onError before the method returns, and no
 * request is sent. Otherwise a method builds an OkHttp request, enqueues it on a client from
 * ChatHttpClients, reads and closes the response, and turns a non-2xx status into text through
 * extractError. Methods that parse a reply also require "ok": true, then map fields through
 * lenient helpers that accept camelCase and snake_case keys, falling back to defaults instead of
 * failing.
 */
package com.example.vibechat.chats

import android.util.Log
import com.example.vibechat.ChatHttpCallbacks
import com.example.vibechat.ChatHttpClients
import com.example.vibechat.DeviceFingerprintPayload
import com.example.vibechat.ServerSessionStore
import com.example.vibechat.VibeChatApp
import com.example.vibechat.groups.GroupRole
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 * Declared as an object, so every caller shares one instance. It has no mutable fields, only
 * constants and functions, and each call keeps its working state in local variables and the
 * closures it hands to the callbacks.
 */
object ServerChatsApi {

    /**
     * Content type attached to every request body built in this object, parsed once when the
     * object initializes. The explicit UTF-8 charset matches the bytes that String.toRequestBody
     * writes for these JSON strings.
     */
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    /**
     * Prefix for the direct-chat routes used by sendDirectPollMessage, markRead,
     * deleteMessageForEveryone and updateMessage. It already ends at the chats collection, so
     * callers append "/<chatId>/..." directly.
     */
    private const val BASE = "https://messaging.example/api/chats"
    /**
     * Group counterpart of BASE, used by sendGroupPollMessage and sendGroupMediaMessage, which
     * append "/<groupId>/messages/send".
     */
    private const val GROUPS_BASE = "https://messaging.example/api/groups"
    /**
     * Host root without an API segment. getGroupTyping, deleteGroupMessageForEveryone,
     * updateGroupMessage, voteGroupPoll and editGroupPoll append the full "/api/groups/..." path
     * to it, so a new caller must add that segment too.
     */
    private const val SERVER_URL = "https://messenger-backend.example"
    /**
     * Unlike SERVER_URL, this root already contains the API segment. getBlockedChats,
     * updateGroupSettings, getGroupMembers and the organization and group-action helpers append
     * only "/chats/..." or "/groups/...".
     */
    private const val BASE_URL = "https://messenger-host.example/api"
    /**
     * Also ends in the API segment. The invite-link, incoming-invite, join-by-link and
     * setGroupAdmin calls append "/groups/..." to it.
     */
    private const val MESSENGER_API_URL = "https://messenger.example/api"
    /**
     * Host root without an API segment. The admin device-attempt, banned-word and moderation-event
     * calls append "/api/admin/..." to it.
     */
    private const val DEFAULT_BASE_URL = "https://messenger-api.example"
    /**
     * Host root without an API segment, used by sendMessageInternal, completePasswordRecovery and
     * the admin password-recovery calls. Each of these appends its own "/api/..." path.
     */
    private const val APP_SERVER_URL = "https://app-server.example"

    /**
     * Converts one message object from a list reply into ServerMessageItem. Each field is tried
     * under its camelCase and snake_case spellings, sometimes with a third alias, and the first
     * meaningful value wins. No field is required: an empty object still yields an item with id
     * "", createdAt "", owner name "User" and type "text". getMessages wraps each call in its own
     * try, while getGroupMessages lets any exception reach its outer catch.
     */
    private fun parseMessage(obj: JSONObject): ServerMessageItem {
        // The snake_case key is checked first, so {"message_type":"voice"} gives "voice". When
        // neither key holds a meaningful string the message counts as "text", and that value also
        // selects the preview placeholder below.
        val messageType = obj.optMeaningfulString("message_type", "messageType") ?: "text"
        // Messages without text get a placeholder preview based on their type
        val text =
            obj.optMeaningfulString("text", "text_content")
                ?: when (messageType) {
                    "photo", "image" -> "[Фото]"
                    "gif" -> "[GIF]"
                    "voice" -> "[Голосовое]"
                    "file" -> "[Файл]"
                    else -> ""
                }

        // Optional nested object that carries the voice duration and may carry the client local
        // id. optJSONObject returns null when "meta" is missing or holds something other than an
        // object, such as a string.
        val metaObj = obj.optJSONObject("meta")
        // ownerUsername falls back to the local part of the owner email ("ann@host" gives "ann")
        // and to "User" when there is no email. favorites and pollVotes become empty maps when
        // absent, while pollOptions stays null unless some key holds an array. pollClosed reads
        // poll_closed only as its default, so that key matters only when pollClosed is missing or
        // not boolean-coercible.
        return ServerMessageItem(
            id = obj.optMeaningfulString("id", "messageId", "message_id").orEmpty(),
            ownerEmail =
                obj.optMeaningfulString("ownerEmail", "owner_email", "sender_email").orEmpty(),
            ownerUsername =
                obj.optMeaningfulString("ownerUsername", "owner_username", "sender_username")
                    ?: displayNameFromEmail(
                        obj.optMeaningfulString("ownerEmail", "owner_email", "sender_email")
                    ),
            peerLastReadAt = obj.optMeaningfulString("peerLastReadAt", "peer_last_read_at"),
            text = text,
            reaction = obj.optMeaningfulString("reaction"),
            favorites =
                obj.optJSONObject("favorites")?.toBooleanMap()
                    ?: obj.optJSONObject("favorites_json")?.toBooleanMap()
                    ?: emptyMap(),
            pollQuestion = obj.optMeaningfulString("pollQuestion", "poll_question"),
            pollOptions = obj.optStringList("pollOptions", "poll_options"),
            pollVotes =
                obj.optJSONObject("pollVotes")?.toNestedBooleanMap()
                    ?: obj.optJSONObject("poll_votes")?.toNestedBooleanMap()
                    ?: emptyMap(),
            pollClosed = obj.optBoolean("pollClosed", obj.optBoolean("poll_closed", false)),
            edited = obj.optBoolean("edited", false),
            editedAt = obj.optMeaningfulString("editedAt", "edited_at"),
            createdAt = obj.optMeaningfulString("createdAt", "created_at").orEmpty(),
            messageType = messageType,
            attachmentUrl = obj.optMeaningfulString("attachmentUrl", "attachment_url"),
            voiceDurationMs =
                when {
                    // voiceDurationMs wins when both keys exist. optLong accepts numbers and
                    // numeric strings, so {"voiceDuration":"4200"} yields 4200, while a
                    // non-numeric value yields 0. Either value passes through as stored, with no
                    // unit conversion.
                    metaObj != null && metaObj.has("voiceDurationMs") -> metaObj.optLong("voiceDurationMs", 0L)
                    metaObj != null && metaObj.has("voiceDuration") -> metaObj.optLong("voiceDuration", 0L)
                    else -> 0L
                },
            replyToMessageId = obj.optMeaningfulString("replyToMessageId", "reply_to_message_id"),
            replySenderEmail = obj.optMeaningfulString("replySenderEmail", "reply_sender_email"),
            replyTextContent = obj.optMeaningfulString("replyTextContent", "reply_text_content"),
            replyAttachmentUrl = obj.optMeaningfulString("replyAttachmentUrl", "reply_attachment_url"),
            replyMessageType = obj.optMeaningfulString("replyMessageType", "reply_message_type"),
            forwardFromMessageId =
                obj.optMeaningfulString("forwardFromMessageId", "forwarded_from_message_id"),
            clientLocalId =
                obj.optMeaningfulString("clientLocalId", "client_local_id")
                    ?: metaObj?.let {
                        // Consulted only when the top level has no meaningful client id. The four
                        // spellings are tried in order and the first meaningful one is returned;
                        // otherwise clientLocalId stays null.
                        it.optMeaningfulString("clientLocalId", "client_local_id", "localId", "local_id")
                    }
        )
    }

    /**
     * Resolves the one-to-one chat between the session user and otherUserEmail, asking the server
     * to create it if it does not exist. The peer email is trimmed but not lowercased before
     * sending. On success onSuccess receives the chat id together with the server's created flag.
     */
    fun getOrCreateDirectChat(
        otherUserEmail: String,
        onSuccess: (DirectChatResult) -> Unit,
        onError: (String) -> Unit
    ) {
        // currentEmail() is already trimmed and lowercased. A blank value means no session email
        // is stored, so onError fires before this method returns and no request is made. The same
        // guard opens most calls below.
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        // Only blankness is checked; whether the address is well formed is left to the server.
        if (otherUserEmail.isBlank()) {
            onError("Other user email is missing")
            return
        }

        // Both parties go in the body: userEmail is the session user and peerEmail the trimmed
        // target.
        val body =
            JSONObject()
                .put("userEmail", currentEmail)
                .put("peerEmail", otherUserEmail.trim())
                .toString()
                .toRequestBody(JSON_MEDIA_TYPE)

        val request =
            Request.Builder()
                .url("https://app-server.example/api/chats/direct/get-or-create")
                .post(body)
                .build()

        // A client comes from ChatHttpClients.newClient() for this call. enqueue sends the request
        // asynchronously, so this method returns before either callback runs.
        val client = ChatHttpClients.newClient()
        client.newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    // isSuccessful covers status codes 200 through 299. It is copied into a local
                    // so the branch below can run after the response is closed.
                    val ok = response.isSuccessful
                    // Closing right after string() has copied the body releases the connection on
                    // every path, including the early returns below.
                    response.close()

                    // An HTTP error body is still passed to extractError, so a JSON "error" or
                    // "message" field reaches the caller instead of a bare status.
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    // JSONObject(bodyText) throws on an empty or non-JSON body, for example an
                    // HTML page served with status 200. The catch below turns that into onError
                    // with the exception message.
                    try {
                        val json = JSONObject(bodyText)
                        // A 2xx status alone is not success: the body must also carry "ok": true.
                        // A missing or non-boolean ok counts as false, so {"chatId":"c1"} without
                        // ok is reported as an error.
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        // The id may come as chat.id, item.id or a top-level chatId
                        val chatObj = json.optJSONObject("chat")
                        val itemObj = json.optJSONObject("item")
                        // Each blank candidate falls through to the next, so
                        // {"ok":true,"chat":{"id":""},"chatId":"c9"} resolves to "c9". When chat
                        // or item is absent, the safe call yields null and orEmpty turns it into
                        // "" so the chain continues.
                        val chatId =
                            chatObj?.optString("id").orEmpty().ifBlank {
                                itemObj?.optString("id").orEmpty()
                            }.ifBlank {
                                json.optString("chatId")
                            }

                        // Reached only when all three lookups are blank; success is never reported
                        // without an id.
                        if (chatId.isBlank()) {
                            onError("chatId missing in response")
                            return@create
                        }

                        // created is false both when the server says so and when it leaves the
                        // flag out.
                        onSuccess(
                            DirectChatResult(
                                chatId = chatId,
                                created = json.optBoolean("created", false)
                            )
                        )
                    } catch (e: Exception) {
                        // onSuccess runs inside this try, so an exception thrown by the caller's
                        // own callback is also caught here and reported to onError.
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Fetches up to limit messages of a direct chat for the session user. limit goes into the
     * query as given, with no range check. Items keep the order the server sends them in.
     */
    fun getMessages(
        chatId: String,
        limit: Int = 100,
        onSuccess: (List<ServerMessageItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (chatId.isBlank()) {
            onError("chatId is blank")
            return
        }

        val encodedEmail = URLEncoder.encode(currentEmail, StandardCharsets.UTF_8.name())
        val request =
            Request.Builder()
                .url("https://app-server.example/api/chats/$chatId/messages?userEmail=$encodedEmail&limit=$limit")
                .get()
                .build()

        val client = ChatHttpClients.newClient()
        client.newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()

                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        // Either array key is accepted. If neither holds an array, the result is
                        // an empty list delivered through onSuccess, not an error.
                        val arr =
                            json.optJSONArray("items")
                                ?: json.optJSONArray("messages")
                                ?: JSONArray()
                        val items =
                            buildList {
                                for (i in 0 until arr.length()) {
                                    // Entries that are not JSON objects, such as strings or nulls,
                                    // are skipped without a log line.
                                    val obj = arr.optJSONObject(i) ?: continue
                                    // The per-item try lets one malformed message be logged and
                                    // dropped while the rest of the page still loads. The logged
                                    // index is the raw array position, which counts skipped
                                    // entries.
                                    try {
                                        add(parseMessage(obj))
                                    } catch (e: Exception) {
                                        Log.w(
                                            "ServerChatsApi",
                                            "Skipping malformed direct message at index=$i chatId=$chatId: ${e.message}"
                                        )
                                    }
                                }
                            }
                        // The list can be shorter than the array because of the two kinds of skips
                        // above.
                        onSuccess(items)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Loads group messages. latestFirst is sent as 1 or 0, and only the "items" array is read.
     * There is no per-item try, so an exception from parseMessage fails the whole call through the
     * outer catch, unlike getMessages.
     */
    fun getGroupMessages(
        groupId: String,
        limit: Int = 100,
        latestFirst: Boolean = false,
        onSuccess: (List<ServerMessageItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        // Only the session email needs encoding; the numeric limit and the 1 or 0 flag are already
        // safe in a query.
        val encodedEmail = URLEncoder.encode(currentEmail, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url(
                "https://messenger-api.example/api/groups/$groupId/messages?userEmail=$encodedEmail&limit=$limit&latestFirst=${if (latestFirst) 1 else 0}"
            )
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e ->
                    onError(e.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isOk = response.isSuccessful
                    response.close()
                    if (!isOk) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        // Only "items" is read; a reply without it yields an empty list and
                        // onSuccess.
                        val items = json.optJSONArray("items") ?: JSONArray()
                        // Capacity is the raw array length; skipped entries just leave unused
                        // room.
                        val messages = ArrayList<ServerMessageItem>(items.length())
                        for (i in 0 until items.length()) {
                            val message = items.optJSONObject(i) ?: continue
                            messages.add(parseMessage(message))
                        }
                        onSuccess(messages)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Loads the session user's direct-chat summaries. Each array entry becomes a ChatListItem when
     * it has a non-blank id or chatId. Names, emails, previews and dates each try several aliases,
     * and the archive and pin flags also record whether the server sent them at all.
     */
    fun getChatsList(
        onSuccess: (List<ChatListItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val encodedEmail = URLEncoder.encode(currentEmail, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("https://messenger-api.example/api/chats/list?userEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e ->
                    onError(e.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isOk = response.isSuccessful
                    response.close()
                    if (!isOk) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        // "items" takes precedence over "chats"; with neither present, an empty
                        // list is delivered.
                        val chatsArray = json.optJSONArray("items") ?: json.optJSONArray("chats") ?: JSONArray()
                        val chats = ArrayList<ChatListItem>(chatsArray.length())

                        // Trims and lowercases, so " Photo " compares as "photo". lowercase() with
                        // no argument uses the root locale, and a missing type becomes "".
                        fun normalizeLastMessageType(rawType: String): String {
                            return rawType.trim().lowercase()
                        }

                        // isArchived wins when both spellings exist, and an absent flag reads as
                        // false. hasIsArchivedFlag keeps that absent case distinguishable.
                        fun JSONObject.readIsArchived(): Boolean {
                            return when {
                                has("isArchived") -> optBoolean("isArchived", false)
                                has("is_archived") -> optBoolean("is_archived", false)
                                else -> false
                            }
                        }

                        // Feeds ChatListItem.isArchivedProvided, so a caller can tell "the server
                        // sent false" apart from "the server sent no flag".
                        fun JSONObject.hasIsArchivedFlag(): Boolean {
                            return has("isArchived") || has("is_archived")
                        }

                        // Same precedence as readIsArchived: camelCase first, snake_case second,
                        // false when neither exists.
                        fun JSONObject.readIsPinned(): Boolean {
                            return when {
                                has("isPinned") -> optBoolean("isPinned", false)
                                has("is_pinned") -> optBoolean("is_pinned", false)
                                else -> false
                            }
                        }

                        // Feeds isPinnedProvided the same way hasIsArchivedFlag feeds
                        // isArchivedProvided.
                        fun JSONObject.hasIsPinnedFlag(): Boolean {
                            return has("isPinned") || has("is_pinned")
                        }

                        // The first key present decides, even when its value is not numeric.
                        // {"unreadCount":"x","unread":5} gives 0, because optInt falls back on the
                        // first key and "unread" is never read.
                        fun JSONObject.readUnreadCount(): Int {
                            return when {
                                has("unreadCount") -> optInt("unreadCount", 0)
                                has("unread_count") -> optInt("unread_count", 0)
                                has("unread") -> optInt("unread", 0)
                                else -> 0
                            }
                        }

                        for (i in 0 until chatsArray.length()) {
                            val obj = chatsArray.optJSONObject(i) ?: continue
                            // Uses optString, so a numeric id such as 17 becomes "17". Entries
                            // with neither key are dropped silently.
                            val chatId = obj.optString("id").ifBlank { obj.optString("chatId") }
                            if (chatId.isBlank()) {
                                continue
                            }
                            // peerName falls back through three keys to "User", while peerEmail,
                            // peerProfileImage and lastMessageText fall back to "".
                            // lastMessageDate tries six keys in order, so a chat with only
                            // updated_at still gets a date, and one with none gets "".
                            chats.add(
                                ChatListItem(
                                    chatId = chatId,
                                    peerName =
                                        obj.optString("peerUsername")
                                            .ifBlank { obj.optString("otherUsername") }
                                            .ifBlank { obj.optString("name") }
                                            .ifBlank { "User" },
                                    peerEmail =
                                        obj.optString("peerEmail")
                                            .ifBlank { obj.optString("otherUserEmail") }
                                            .ifBlank { obj.optString("email") },
                                    peerProfileImage =
                                        obj.optString("peerProfileImage")
                                            .ifBlank { obj.optString("otherUserProfileImage") }
                                            .ifBlank { obj.optString("profileImage") },
                                    isArchived = obj.readIsArchived(),
                                    isArchivedProvided = obj.hasIsArchivedFlag(),
                                    isPinned = obj.readIsPinned(),
                                    isPinnedProvided = obj.hasIsPinnedFlag(),
                                    lastMessageText =
                                        obj.optString("lastMessageText")
                                            .ifBlank { obj.optString("lastMessage") }
                                            .ifBlank { obj.optString("preview") },
                                    lastMessageType =
                                        normalizeLastMessageType(
                                            obj.optString("lastMessageType")
                                                .ifBlank { obj.optString("last_message_type") }
                                        ),
                                    unreadCount = obj.readUnreadCount(),
                                    lastMessageDate =
                                        obj.optString("lastMessageCreatedAt")
                                            .ifBlank { obj.optString("last_message_created_at") }
                                            .ifBlank { obj.optString("lastMessageDate") }
                                            .ifBlank { obj.optString("last_message_date") }
                                            .ifBlank { obj.optString("updatedAt") }
                                            .ifBlank { obj.optString("updated_at") }
                                )
                            )
                        }

                        // Chats are delivered in server order; nothing here sorts by pin state or
                        // date.
                        onSuccess(chats)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Sends a plain text message to a direct chat through sendMessageInternal with
     * requireNonBlankText set, so whitespace-only text is rejected. Because messageType is "text",
     * no type field goes into the payload. A 403 reply arrives on onModerationFailure rather than
     * onError.
     */
    fun sendTextMessage(
        chatId: String,
        text: String,
        replyToMessageId: String? = null,
        forwardFromMessageId: String? = null,
        onSuccess: () -> Unit,
        onModerationFailure: (ModerationFailure) -> Unit,
        onError: (String) -> Unit
    ) {
        sendMessageInternal(
            chatId = chatId,
            text = text,
            messageType = "text",
            attachmentUrl = null,
            attachmentType = null,
            voiceDurationMs = 0L,
            replyToMessageId = replyToMessageId,
            forwardFromMessageId = forwardFromMessageId,
            requireNonBlankText = true,
            onSuccess = onSuccess,
            onModerationFailure = onModerationFailure,
            onError = onError
        )
    }

    /**
     * Sends text to a group. Success depends only on the HTTP status: the body is not checked for
     * ok. This path has no moderation callback, so a 403 ends in onError through extractError.
     */
    fun sendGroupTextMessage(
        groupId: String,
        text: String,
        replyToMessageId: String? = null,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }
        // The check runs on the untrimmed text; isBlank ignores whitespace, so this matches
        // checking the trimmed text sent below.
        if (text.isBlank()) {
            onError("Message is blank")
            return
        }

        // text is trimmed, while replyToMessageId is sent exactly as given whenever it is not null
        // or blank.
        val payload = JSONObject().apply {
            put("senderEmail", currentEmail)
            put("text", text.trim())
            if (!replyToMessageId.isNullOrBlank()) {
                put("replyToMessageId", replyToMessageId)
            }
        }

        val request = Request.Builder()
            .url("https://messenger-api.example/api/groups/$groupId/messages/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e ->
                    onError(e.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isOk = response.isSuccessful
                    response.close()
                    if (!isOk) {
                        onError(extractError(bodyText))
                    } else {
                        onSuccess()
                    }
                }
            )
        )
    }

    /**
     * Posts a poll to a group. The question is trimmed, each option is trimmed and blanks are
     * removed, and at least two options must remain. The question also goes out as the message
     * text, and the type is written under both messageType and message_type.
     */
    fun sendGroupPollMessage(
        groupId: String,
        question: String,
        options: List<String>,
        replyToMessageId: String? = null,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (groupId.isBlank()) { onError("groupId is blank"); return }
        val q = question.trim()
        // [" Yes", "  ", "No "] becomes ["Yes", "No"] and passes; ["Yes", ""] leaves one option
        // and is rejected.
        val opts = options.map { it.trim() }.filter { it.isNotBlank() }
        // Counting happens after cleaning, and duplicates are not merged, so ["A", "A"] passes
        // with two options.
        if (q.isBlank() || opts.size < 2) { onError("poll question and at least two options required"); return }

        val payload = JSONObject().apply {
            put("senderEmail", email)
            put("text", q)
            put("messageType", "poll"); put("message_type", "poll")
            put("pollQuestion", q)
            // JSONArray(opts) copies the cleaned list and keeps its order.
            put("pollOptions", JSONArray(opts))
            if (!replyToMessageId.isNullOrBlank()) put("replyToMessageId", replyToMessageId)
        }
        val request = Request.Builder()
            .url("$GROUPS_BASE/$groupId/messages/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        // Success depends only on the HTTP status; the reply body is read solely so extractError
        // can describe a failure.
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    /**
     * Direct-chat twin of sendGroupPollMessage, with identical cleaning and payload, sent under
     * BASE. There is no moderation callback, so a 403 goes to onError.
     */
    fun sendDirectPollMessage(
        chatId: String,
        question: String,
        options: List<String>,
        replyToMessageId: String? = null,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (chatId.isBlank()) { onError("chatId is blank"); return }
        val q = question.trim()
        val opts = options.map { it.trim() }.filter { it.isNotBlank() }
        if (q.isBlank() || opts.size < 2) { onError("poll question and at least two options required"); return }

        val payload = JSONObject().apply {
            put("senderEmail", email)
            put("text", q)
            put("messageType", "poll"); put("message_type", "poll")
            put("pollQuestion", q)
            put("pollOptions", JSONArray(opts))
            if (!replyToMessageId.isNullOrBlank()) put("replyToMessageId", replyToMessageId)
        }
        val request = Request.Builder()
            .url("$BASE/$chatId/messages/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    /**
     * Posts media, text or both to a group. An attachment URL or non-blank text is required. Type,
     * attachment URL and attachment type each go under camelCase and snake_case keys, and a voice
     * length goes into a nested meta object only when positive.
     */
    fun sendGroupMediaMessage(
        groupId: String,
        messageType: String,
        attachmentUrl: String,
        attachmentType: String?,
        text: String = "",
        voiceDurationMs: Long = 0L,
        replyToMessageId: String? = null,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (groupId.isBlank()) { onError("groupId is blank"); return }
        // A text-only call with an empty attachmentUrl passes this check, so this path can also
        // send plain text.
        if (attachmentUrl.isBlank() && text.isBlank()) { onError("Attachment or text required"); return }
        val payload = JSONObject().apply {
            put("senderEmail", email); put("text", text.trim())
            // Blank types and "text" are left out, so the server receives no type field for them.
            if (messageType.isNotBlank() && messageType != "text") {
                put("messageType", messageType); put("message_type", messageType)
            }
            if (attachmentUrl.isNotBlank()) { put("attachmentUrl", attachmentUrl); put("attachment_url", attachmentUrl) }
            if (!attachmentType.isNullOrBlank()) { put("attachmentType", attachmentType); put("attachment_type", attachmentType) }
            // voiceDurationMs 3500 produces "meta":{"voiceDurationMs":3500}; 0 or a negative value
            // leaves meta out entirely.
            if (voiceDurationMs > 0L) put("meta", JSONObject().put("voiceDurationMs", voiceDurationMs))
            if (!replyToMessageId.isNullOrBlank()) put("replyToMessageId", replyToMessageId)
        }
        val request = Request.Builder()
            .url("$GROUPS_BASE/$groupId/messages/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    /**
     * Direct-chat media send through sendMessageInternal with requireNonBlankText off, so an
     * attachment alone is enough. forwardFromMessageId is always null on this path.
     */
    fun sendMediaMessage(
        chatId: String,
        messageType: String,
        attachmentUrl: String,
        attachmentType: String?,
        text: String = "",
        voiceDurationMs: Long = 0L,
        replyToMessageId: String? = null,
        onSuccess: () -> Unit,
        onModerationFailure: (ModerationFailure) -> Unit,
        onError: (String) -> Unit
    ) {
        sendMessageInternal(
            chatId = chatId, text = text, messageType = messageType,
            attachmentUrl = attachmentUrl, attachmentType = attachmentType,
            voiceDurationMs = voiceDurationMs, replyToMessageId = replyToMessageId,
            forwardFromMessageId = null,
            requireNonBlankText = false,
            onSuccess = onSuccess, onModerationFailure = onModerationFailure, onError = onError
        )
    }

    /**
     * Tells the server the session user has read the direct chat. Both callbacks default to
     * no-ops, so a caller may fire and forget, in which case failures go unreported.
     */
    fun markRead(chatId: String, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (chatId.isBlank()) { onError("chatId is blank"); return }
        // The reader's email goes under senderEmail, the key the message-changing calls also use.
        val payload = JSONObject().put("senderEmail", email)
        val request = Request.Builder()
            .url("$BASE/$chatId/read")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    /**
     * Asks the server to delete one direct message for both sides. Success is judged on the HTTP
     * status alone, with no ok check.
     */
    fun deleteMessageForEveryone(
        chatId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        // Both ids must be non-blank; one combined message covers either being missing.
        if (chatId.isBlank() || messageId.isBlank()) { onError("chatId or messageId is blank"); return }
        val payload = JSONObject().put("senderEmail", email)
        val request = Request.Builder()
            .url("$BASE/$chatId/messages/$messageId/delete")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    /**
     * Replaces a direct message's text with the trimmed value. Whitespace-only text is rejected
     * before any request.
     */
    fun updateMessage(
        chatId: String,
        messageId: String,
        text: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (chatId.isBlank() || messageId.isBlank()) { onError("chatId or messageId is blank"); return }
        val normalized = text.trim()
        if (normalized.isBlank()) { onError("Message is blank"); return }
        val payload = JSONObject().put("senderEmail", email).put("text", normalized)
        val request = Request.Builder()
            .url("$BASE/$chatId/messages/$messageId/edit")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    /**
     * Casts the session user's vote for optionIndex in a direct-chat poll and returns the updated
     * vote map from the reply. Only negative indexes are rejected here; an index past the last
     * option is left for the server.
     */
    fun voteDirectPoll(
        chatId: String,
        messageId: String,
        optionIndex: Int,
        onSuccess: (Map<String, Map<String, Boolean>>) -> Unit,
        onError: (String) -> Unit
    ) {
        val senderEmail = currentEmail()
        // return onError(...) type-checks because onError returns Unit, the same as this function,
        // so one statement both reports and exits.
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank() || messageId.isBlank()) return onError("chatId or messageId is blank")
        if (optionIndex < 0) return onError("optionIndex is invalid")

        val body = JSONObject()
            .put("senderEmail", senderEmail)
            .put("optionIndex", optionIndex)

        val request = Request.Builder()
            .url("https://api.messenger.example/api/chats/$chatId/messages/$messageId/poll-vote")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }

                    try {
                        val root = JSONObject(raw)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(raw))
                            return@create
                        }

                        // The updated poll sits under "item". Votes are read from pollVotes first,
                        // then poll_votes.
                        val item = root.optJSONObject("item")
                        val votes = item?.optJSONObject("pollVotes")
                            ?: item?.optJSONObject("poll_votes")
                        // With no item or vote object, the callback still fires with an empty map,
                        // so success never carries null.
                        onSuccess(votes?.toNestedBooleanMap() ?: emptyMap())
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Replaces a direct poll's question and options, then reports the poll as the server stored
     * it. onSuccess takes, in order, the question, options, vote map, closed flag and edited flag.
     * Each falls back to the cleaned input, an empty map or false when the reply lacks it.
     */
    fun editDirectPoll(
        chatId: String,
        messageId: String,
        question: String,
        options: List<String>,
        onSuccess: (String, List<String>, Map<String, Map<String, Boolean>>, Boolean, Boolean) -> Unit = { _, _, _, _, _ -> },
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank() || messageId.isBlank()) return onError("chatId or messageId is blank")

        val cleanQuestion = question.trim()
        // Cleaning matches the send path: trim each option and drop blanks before counting.
        val cleanOptions = options.map { it.trim() }.filter { it.isNotBlank() }
        if (cleanQuestion.isBlank() || cleanOptions.size < 2) {
            return onError("poll question and at least two options required")
        }

        val body = JSONObject()
            .put("senderEmail", senderEmail)
            .put("pollQuestion", cleanQuestion)
            .put("pollOptions", JSONArray(cleanOptions))

        val request = Request.Builder()
            .url("https://api.messenger.example/api/chats/$chatId/messages/$messageId/poll-edit")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }

                    try {
                        val root = JSONObject(raw)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(raw))
                            return@create
                        }

                        val item = root.optJSONObject("item")
                        // A reply without item, or with a blank question, leaves the locally
                        // cleaned question in place.
                        val updatedQuestion = item?.optMeaningfulString("pollQuestion", "poll_question") ?: cleanQuestion
                        val updatedOptions = item
                            ?.optStringList("pollOptions", "poll_options")
                            ?: cleanOptions
                        // Only the camelCase pollVotes key is read here, so a vote map sent only
                        // under poll_votes yields an empty map.
                        val updatedVotes = item?.optJSONObject("pollVotes")?.toNestedBooleanMap() ?: emptyMap()
                        // poll_closed serves as the default for pollClosed, and a missing item
                        // yields false through the elvis.
                        val closed = item?.optBoolean("pollClosed", item.optBoolean("poll_closed", false)) ?: false
                        val edited = item?.optBoolean("edited", false) ?: false

                        onSuccess(
                            updatedQuestion,
                            updatedOptions,
                            updatedVotes,
                            closed,
                            edited
                        )
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Closes a direct poll and passes the reply's pollClosed flag to onSuccess. A reply without
     * item or flag reports false even though the request itself succeeded.
     */
    fun closeDirectPoll(
        chatId: String,
        messageId: String,
        onSuccess: (Boolean) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank() || messageId.isBlank()) return onError("chatId or messageId is blank")

        val body = JSONObject().put("senderEmail", senderEmail)
        val request = Request.Builder()
            .url("https://api.messenger.example/api/chats/$chatId/messages/$messageId/poll-close")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }

                    try {
                        val root = JSONObject(raw)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(raw))
                            return@create
                        }
                        val item = root.optJSONObject("item")
                        onSuccess(item?.optBoolean("pollClosed", false) ?: false)
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Reports whether the session user is typing in a direct chat. Only the HTTP status is
     * checked, and both callbacks default to no-ops, which suits repeated calls while the user
     * types.
     */
    fun updateTyping(
        chatId: String,
        isTyping: Boolean,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank()) return onError("chatId is blank")

        val body = JSONObject()
            .put("senderEmail", senderEmail)
            .put("isTyping", isTyping)

        val request = Request.Builder()
            .url("https://api.messenger.example/api/chats/$chatId/typing")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Reads the typing state of a direct chat for the session user. A reply without "item" is
     * parsed as an empty object, giving TypingStatus(null, false, null) rather than an error.
     */
    fun getTyping(
        chatId: String,
        onSuccess: (TypingStatus) -> Unit,
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank()) return onError("chatId is blank")

        // The session email goes in the query, since a GET carries no body.
        val encodedEmail = URLEncoder.encode(senderEmail, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("https://api.messenger.example/api/chats/$chatId/typing?userEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }

                    try {
                        val root = JSONObject(raw)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(raw))
                            return@create
                        }
                        val item = root.optJSONObject("item") ?: JSONObject()
                        onSuccess(
                            TypingStatus(
                                userEmail = item.optMeaningfulString("userEmail", "user_email"),
                                isTyping = item.optBoolean("isTyping", item.optBoolean("is_typing", false)),
                                updatedAt = item.optMeaningfulString("updatedAt", "updated_at")
                            )
                        )
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Group version of updateTyping: the same body goes to the group typing route, and only the
     * HTTP status matters.
     */
    fun updateGroupTyping(
        groupId: String,
        isTyping: Boolean,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank()) return onError("groupId is blank")

        val body = JSONObject()
            .put("senderEmail", senderEmail)
            .put("isTyping", isTyping)

        val request = Request.Builder()
            .url("https://api.messenger.example/api/groups/$groupId/typing")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Lists the typing entries of a group. Every item object becomes a TypingStatus with no
     * filtering, so entries with isTyping false or without an email are delivered too.
     */
    fun getGroupTyping(
        groupId: String,
        onSuccess: (List<TypingStatus>) -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val encodedEmail = URLEncoder.encode(email, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("$SERVER_URL/api/groups/$groupId/typing?userEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }
                        // Only "items" is read; without it the result is an empty list.
                        val items = json.optJSONArray("items") ?: JSONArray()
                        val result = mutableListOf<TypingStatus>()
                        for (i in 0 until items.length()) {
                            val item = items.optJSONObject(i) ?: continue
                            result.add(
                                TypingStatus(
                                    userEmail = item.optMeaningfulString("userEmail", "user_email"),
                                    isTyping = item.optBoolean("isTyping", item.optBoolean("is_typing", false)),
                                    updatedAt = item.optMeaningfulString("updatedAt", "updated_at")
                                )
                            )
                        }
                        onSuccess(result)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Deletes one group message for all members. Success follows the HTTP status, and the body is
     * read only to describe errors.
     */
    fun deleteGroupMessageForEveryone(
        groupId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || messageId.isBlank()) {
            onError("groupId or messageId is blank")
            return
        }

        val bodyJson = JSONObject().put("senderEmail", email)
        val request = Request.Builder()
            .url("$SERVER_URL/api/groups/$groupId/messages/$messageId/delete")
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Edits a group message to the trimmed text. Blank text, a blank group or message id, or a
     * missing session email stops the call before any request.
     */
    fun updateGroupMessage(
        groupId: String,
        messageId: String,
        text: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || messageId.isBlank()) {
            onError("groupId or messageId is blank")
            return
        }
        val cleanedText = text.trim()
        if (cleanedText.isBlank()) {
            onError("Message is blank")
            return
        }

        val bodyJson = JSONObject()
            .put("senderEmail", email)
            .put("text", cleanedText)
        val request = Request.Builder()
            .url("$SERVER_URL/api/groups/$groupId/messages/$messageId/edit")
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Votes in a group poll; both callbacks default to no-ops. Negative indexes are refused, and
     * the reply's item.pollVotes becomes the map passed to onSuccess.
     */
    fun voteGroupPoll(
        groupId: String,
        messageId: String,
        optionIndex: Int,
        onSuccess: (Map<String, Map<String, Boolean>>) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || messageId.isBlank()) {
            onError("groupId or messageId is blank")
            return
        }
        if (optionIndex < 0) {
            onError("optionIndex is invalid")
            return
        }

        val bodyJson = JSONObject()
            .put("senderEmail", email)
            .put("optionIndex", optionIndex)
        val request = Request.Builder()
            .url("$SERVER_URL/api/groups/$groupId/messages/$messageId/poll-vote")
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }
                        val item = json.optJSONObject("item")
                        // orEmpty turns a missing item or vote object into an empty map; no
                        // poll_votes spelling is tried here.
                        val pollVotes = item?.optJSONObject("pollVotes")?.toNestedBooleanMap().orEmpty()
                        onSuccess(pollVotes)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Group twin of editDirectPoll, with the same cleaning rules and the same onSuccess argument
     * order: question, options, votes, closed, edited.
     */
    fun editGroupPoll(
        groupId: String,
        messageId: String,
        question: String,
        options: List<String>,
        onSuccess: (String, List<String>, Map<String, Map<String, Boolean>>, Boolean, Boolean) -> Unit = { _, _, _, _, _ -> },
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || messageId.isBlank()) {
            onError("groupId or messageId is blank")
            return
        }
        val cleanedQuestion = question.trim()
        val cleanedOptions = options.map { it.trim() }.filter { it.isNotBlank() }
        if (cleanedQuestion.isBlank() || cleanedOptions.size < 2) {
            onError("poll question and at least two options required")
            return
        }

        val bodyJson = JSONObject()
            .put("senderEmail", email)
            .put("pollQuestion", cleanedQuestion)
            .put("pollOptions", JSONArray(cleanedOptions))
        val request = Request.Builder()
            .url("$SERVER_URL/api/groups/$groupId/messages/$messageId/poll-edit")
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }
                        // Server values win; the locally cleaned input is the fallback.
                        val item = json.optJSONObject("item")
                        val resultQuestion = item?.optMeaningfulString("pollQuestion", "poll_question") ?: cleanedQuestion
                        // optStringList returns null only when neither key holds an array, so an
                        // empty array from the server replaces the local options with an empty
                        // list.
                        val resultOptions = item?.optStringList("pollOptions", "poll_options") ?: cleanedOptions
                        val pollVotes = item?.optJSONObject("pollVotes")?.toNestedBooleanMap().orEmpty()
                        // == true turns the null from a missing item into false, just as the elvis
                        // does in editDirectPoll.
                        val closed = item?.optBoolean("pollClosed", item.optBoolean("poll_closed", false)) == true
                        val edited = item?.optBoolean("edited", false) == true
                        onSuccess(resultQuestion, resultOptions, pollVotes, closed, edited)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Closes a group poll; onSuccess gets the reply's pollClosed flag, or false when item or flag
     * is missing. Both callbacks must be supplied here, unlike closeDirectPoll.
     */
    fun closeGroupPoll(
        groupId: String,
        messageId: String,
        onSuccess: (Boolean) -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        // email is a non-null String, so isNullOrBlank acts as isBlank here.
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (groupId.isBlank() || messageId.isBlank()) {
            onError("groupId or messageId is blank")
            return
        }

        val body = JSONObject().put("senderEmail", email)

        val request = Request.Builder()
            .url("https://messenger.example/api/groups/$groupId/messages/$messageId/poll-close")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()

                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val item = json.optJSONObject("item")
                        val pollClosed = item?.optBoolean("pollClosed", false) == true
                        onSuccess(pollClosed)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Sets the session user's reaction on a direct message. The reaction is trimmed and must not
     * be blank, and only the HTTP status decides success.
     */
    fun setMessageReaction(
        chatId: String,
        messageId: String,
        reaction: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (chatId.isBlank() || messageId.isBlank()) {
            onError("chatId or messageId is blank")
            return
        }

        // The blank check uses the raw reaction; trimming happens when the body is built, with the
        // same outcome.
        if (reaction.isBlank()) {
            onError("reaction is blank")
            return
        }

        val body = JSONObject()
            .put("senderEmail", email)
            .put("reaction", reaction.trim())

        val request = Request.Builder()
            .url("https://messenger.example/api/chats/$chatId/messages/$messageId/reaction")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    onSuccess()
                }
            )
        )
    }

    /**
     * Removes the session user's reaction with an HTTP DELETE. There is no body, so the email
     * travels URL-encoded in the senderEmail query parameter.
     */
    fun clearMessageReaction(
        chatId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (chatId.isBlank() || messageId.isBlank()) {
            onError("chatId or messageId is blank")
            return
        }

        val encodedSender = URLEncoder.encode(email, StandardCharsets.UTF_8.name())

        val request = Request.Builder()
            .url("https://messenger.example/api/chats/$chatId/messages/$messageId/reaction?senderEmail=$encodedSender")
            .delete()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    onSuccess()
                }
            )
        )
    }

    /**
     * Marks or unmarks a direct message as a favorite for the session user. value is sent as a
     * JSON boolean, and success follows the HTTP status.
     */
    fun setMessageFavorite(
        chatId: String,
        messageId: String,
        value: Boolean,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (chatId.isBlank() || messageId.isBlank()) {
            onError("chatId or messageId is blank")
            return
        }

        val body = JSONObject()
            .put("senderEmail", email)
            .put("value", value)

        val request = Request.Builder()
            .url("https://messenger.example/api/chats/$chatId/messages/$messageId/favorite")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    onSuccess()
                }
            )
        )
    }

    /**
     * Fetches a group's pinned messages. Every item object is kept, even without an id, because id
     * is read with optString and may come out as "". Text, owner email and owner name default to
     * "", and pinnedAt to null.
     */
    fun getGroupPins(
        groupId: String,
        onSuccess: (List<GroupPinnedItem>) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val encodedUser = URLEncoder.encode(email, StandardCharsets.UTF_8.name())

        val request = Request.Builder()
            .url("https://messenger.example/api/groups/$groupId/pins?userEmail=$encodedUser")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()

                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val arr = json.optJSONArray("items") ?: JSONArray()
                        val out = ArrayList<GroupPinnedItem>(arr.length())
                        for (i in 0 until arr.length()) {
                            val item = arr.optJSONObject(i) ?: continue
                            // The arguments are positional, so their order must match
                            // GroupPinnedItem: id, text, ownerEmail, ownerName, pinnedAt.
                            out.add(
                                GroupPinnedItem(
                                    item.optString("id"),
                                    item.optMeaningfulString("text").orEmpty(),
                                    item.optMeaningfulString("ownerEmail", "owner_email").orEmpty(),
                                    item.optMeaningfulString("ownerName", "owner_name").orEmpty(),
                                    item.optMeaningfulString("pinnedAt", "pinned_at")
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

    /**
     * Direct-chat twin of getGroupPins, with the same parsing rules, producing DirectPinnedItem
     * entries.
     */
    fun getDirectPins(
        chatId: String,
        onSuccess: (List<DirectPinnedItem>) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (chatId.isBlank()) {
            onError("chatId is blank")
            return
        }

        val encodedUser = URLEncoder.encode(email, StandardCharsets.UTF_8.name())

        val request = Request.Builder()
            .url("https://messenger.example/api/chats/$chatId/pins?userEmail=$encodedUser")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()

                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val arr = json.optJSONArray("items") ?: JSONArray()
                        val out = ArrayList<DirectPinnedItem>(arr.length())
                        for (i in 0 until arr.length()) {
                            val item = arr.optJSONObject(i) ?: continue
                            // Same positional order as DirectPinnedItem's constructor: id, text,
                            // ownerEmail, ownerName, pinnedAt.
                            out.add(
                                DirectPinnedItem(
                                    item.optString("id"),
                                    item.optMeaningfulString("text").orEmpty(),
                                    item.optMeaningfulString("ownerEmail", "owner_email").orEmpty(),
                                    item.optMeaningfulString("ownerName", "owner_name").orEmpty(),
                                    item.optMeaningfulString("pinnedAt", "pinned_at")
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

    /**
     * Pins a group message; "POST" selects the body-carrying branch of postGroupPinAction.
     */
    fun pinGroupMessage(
        groupId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        postGroupPinAction(groupId, messageId, "POST", onSuccess, onError)
    }

    /**
     * Pins a direct message through postDirectPinAction in its POST mode.
     */
    fun pinDirectMessage(
        chatId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        postDirectPinAction(chatId, messageId, "POST", onSuccess, onError)
    }

    /**
     * Sets the session user's reaction on a group message. The reaction is trimmed and must not be
     * blank, and success comes from the HTTP status.
     */
    fun setGroupMessageReaction(
        groupId: String,
        messageId: String,
        reaction: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank() || messageId.isBlank()) return onError("groupId or messageId is blank")
        if (reaction.isBlank()) return onError("reaction is blank")

        val payload = JSONObject()
            .put("senderEmail", email)
            .put("reaction", reaction.trim())

        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/messages/$messageId/reaction")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Group counterpart of clearMessageReaction: an HTTP DELETE with the email URL-encoded in the
     * senderEmail query parameter.
     */
    fun clearGroupMessageReaction(
        groupId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank() || messageId.isBlank()) return onError("groupId or messageId is blank")

        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/messages/$messageId/reaction?senderEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}")
            .delete()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Marks a group message as a favorite or not for the session user; value goes as a JSON
     * boolean.
     */
    fun setGroupMessageFavorite(
        groupId: String,
        messageId: String,
        value: Boolean,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank() || messageId.isBlank()) return onError("groupId or messageId is blank")

        val payload = JSONObject()
            .put("senderEmail", email)
            .put("value", value)

        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/messages/$messageId/favorite")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Unpinning shares postGroupPinAction with pinning; "DELETE" switches it to a body-less
     * request with the email in the query.
     */
    fun unpinGroupMessage(
        groupId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = postGroupPinAction(groupId, messageId, "DELETE", onSuccess, onError)

    /**
     * Direct-chat unpin through postDirectPinAction in its DELETE mode.
     */
    fun unpinDirectMessage(
        chatId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = postDirectPinAction(chatId, messageId, "DELETE", onSuccess, onError)

    /**
     * Removes every pin in a direct chat with a DELETE on the pins collection. The email goes in
     * the query because the request has no body.
     */
    fun clearDirectPins(
        chatId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank()) return onError("chatId is blank")

        val request = Request.Builder()
            .url("https://messenger-host.example/api/chats/$chatId/pins?senderEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}")
            .delete()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Group version of clearDirectPins, with the same DELETE on the group's pins collection.
     */
    fun clearGroupPins(
        groupId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank()) return onError("groupId is blank")

        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/pins?senderEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}")
            .delete()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Shared pin and unpin request for one group message, with the method string choosing the
     * shape. Exactly "DELETE" sends a body-less DELETE with senderEmail in the query. Any other
     * value, including "POST" or lowercase "delete", sends a POST with {"senderEmail": ...}.
     */
    private fun postGroupPinAction(
        groupId: String,
        messageId: String,
        method: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank() || messageId.isBlank()) return onError("groupId or messageId is blank")

        // The message id is part of the path, and both branches target this same URL.
        val url = "https://messenger-host.example/api/groups/$groupId/pins/$messageId"
        val request = if (method == "DELETE") {
            Request.Builder()
                .url("$url?senderEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}")
                .delete()
                .build()
        } else {
            Request.Builder()
                .url(url)
                .post(JSONObject().put("senderEmail", email).toString().toRequestBody(JSON_MEDIA_TYPE))
                .build()
        }

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Direct-chat version of postGroupPinAction, with the same exact "DELETE" comparison.
     */
    private fun postDirectPinAction(
        chatId: String,
        messageId: String,
        method: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank() || messageId.isBlank()) return onError("chatId or messageId is blank")

        val url = "https://messenger-host.example/api/chats/$chatId/pins/$messageId"
        val request = if (method == "DELETE") {
            Request.Builder()
                .url("$url?senderEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}")
                .delete()
                .build()
        } else {
            Request.Builder()
                .url(url)
                .post(JSONObject().put("senderEmail", email).toString().toRequestBody(JSON_MEDIA_TYPE))
                .build()
        }

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Publishes the session user's online state. isOnline goes both as a boolean and as the status
     * "online" or "offline", and success depends only on the HTTP status.
     */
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

    /**
     * Reads a user's presence by email; no session email is needed. The address is trimmed but not
     * lowercased before encoding.
     */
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

                        // Fields may sit under "item" or directly on the root; without an item
                        // object, the root itself is parsed.
                        val item = root.optJSONObject("item") ?: root
                        val status = item.optMeaningfulString("status", "presence_status")
                        // An explicit flag wins over the status text; status decides,
                        // case-insensitively, only when both flags are absent. {"status":"Online"}
                        // gives true, {"isOnline":false,"status":"online"} gives false, and a
                        // reply with none of these gives false.
                        val isOnline = when {
                            item.has("isOnline") -> item.optBoolean("isOnline", false)
                            item.has("is_online") -> item.optBoolean("is_online", false)
                            !status.isNullOrBlank() -> status.equals("online", ignoreCase = true)
                            else -> false
                        }

                        // PresenceStatus takes positional arguments: the online flag, the
                        // last-seen time (the first of four keys), then the raw status string,
                        // which may be null.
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

    /**
     * Searches users by query and returns those with a non-blank email. limit goes into the URL
     * unchecked, and no session email is sent.
     */
    fun searchUsers(
        query: String,
        limit: Int = 30,
        onSuccess: (List<UserSearchItem>) -> Unit,
        onError: (String) -> Unit,
    ) {
        val trimmed = query.trim()
        // A blank query calls onSuccess with an empty list right away, synchronously, with no
        // request.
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
                            // Entries without an email are dropped; every other missing field
                            // falls back to a default instead of excluding the entry.
                            if (email.isBlank()) continue

                            // username falls back to the email's local part via
                            // displayNameFromEmail. isOnline uses the same precedence as
                            // getPresence. avatarUpdatedAt tries camelCase, then snake_case, and
                            // defaults to 0.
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

    /**
     * Loads one user's profile by email, then makes a second request to getPresence for the
     * address the server returned. The profile reaches onSuccess only after that presence call
     * finishes, whether it succeeds or fails, so the result costs two round trips.
     */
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
                        // The reply must echo an email. It becomes the result's email and the
                        // address used for the presence lookup below.
                        if (resolvedEmail.isBlank()) {
                            onError("email missing in response")
                            return@create
                        }

                        // Built before the presence call so its callbacks can copy it. The
                        // presence reply replaces isOnline, and replaces lastSeen only when
                        // presence has a non-null value. getPresence returns as soon as it has
                        // enqueued its call, so this try covers only setting that call up, not its
                        // callbacks.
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

    /** Sends a registration request; an admin approves it and the user confirms with the code it gives. */
    fun requestRegistration(
        email: String,
        username: String,
        password: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        // The body starts from the object returned by
        // DeviceFingerprintPayload.create(VibeChatApp.instance), and the account fields are added
        // onto it, so device data and credentials go in one request. Nothing is validated here;
        // blank values are sent as they are.
        val payload = DeviceFingerprintPayload.create(VibeChatApp.instance)
            .put("email", email.trim())
            .put("username", username.trim())
            .put("password", password.trim())

        val request = Request.Builder()
            .url("https://messenger-host.example/api/auth/register")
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

    /**
     * Sends an email, username and password to the sync-registration route after local checks. All
     * three are trimmed; email and username must be non-blank, and the password must keep at least
     * six characters.
     */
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
        // "  abc12 " trims to "abc12", which has five characters, so it is refused.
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

    /**
     * Loads the session user's own profile. The reply must echo a non-blank email or the call
     * fails, and the field fallbacks match searchUsers.
     */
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

                        // The profile may be wrapped in "item" or sit at the root.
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

    /**
     * Updates the session user's profile with an HTTP PATCH. Only arguments that are not null are
     * written: a null leaves its key out of the body, while "" is sent as an empty value. The
     * reply is parsed into the updated profile.
     */
    fun updateMyProfile(
        username: String? = null,
        about: String? = null,
        profileImage: String? = null,
        avatarUpdatedAt: Long? = null,
        onSuccess: (UserSearchItem) -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }

        // The email is always present and identifies whose profile to change; the other four keys
        // appear only for the non-null arguments.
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
                            username = item.optMeaningfulString("username", "displayName") ?: displayNameFromEmail(responseEmail),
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

    /**
     * Signs in with email and password after trimming both; the password must keep at least six
     * characters. The returned profile has isOnline set to true and lastSeen set to null instead
     * of reading them from the reply.
     */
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

                    // The user object may be wrapped in "item" or sit at the root; it must contain
                    // an email.
                    val item = root.optJSONObject("item") ?: root
                    val responseEmail = item.optMeaningfulString("email") ?: ""
                    if (responseEmail.isBlank()) {
                        onError("email missing in response")
                        return@create
                    }

                    onSuccess(
                        UserSearchItem(
                            email = responseEmail,
                            username = item.optMeaningfulString("username", "displayName") ?: displayNameFromEmail(responseEmail),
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

    /**
     * Lists the session user's groups. Entries need a non-blank id; name falls back to "Group",
     * lastMessageType to "text", other strings to "", and timestamps to null.
     */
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

                        // memberCount and unreadCount try camelCase, then snake_case, and default
                        // to 0. The archive and pin flags prefer camelCase and are false when both
                        // spellings are absent.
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

    /**
     * Creates a group owned by the session user and returns it as the server stored it. The name
     * is trimmed and must keep at least two characters. The description is always sent trimmed;
     * avatarUrl is sent, trimmed, only when not blank.
     */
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
        // " A " trims to "A" and is refused, while "AB" passes.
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

                    // A reply without "item" is read from the root, and the new group must carry
                    // an id; otherwise onError reports it missing.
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

    /**
     * Lists users the session user has blocked. Entries without any of the three email keys are
     * dropped. username falls back to the text before the first @ ("ann@x" gives "ann"), and
     * blockedAt falls back to "".
     */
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
                    // return@create onError(...) reports and leaves the lambda in one step,
                    // because onError returns Unit.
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
                            val email = item.optMeaningfulString("email", "userEmail", "user_email").orEmpty()
                            if (email.isBlank()) continue
                            result.add(
                                BlockedChatItem(
                                    email = email,
                                    username = item.optMeaningfulString("username", "name") ?: email.substringBefore("@"),
                                    profileImage = item.optMeaningfulString("profileImage", "profile_image", "avatarUrl", "avatar_url").orEmpty(),
                                    blockedAt = item.optMeaningfulString("blockedAt", "blocked_at", "createdAt", "created_at").orEmpty(),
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

    /**
     * Saves a group's name, description, rules and avatar, and returns the group from the reply.
     * Every field is always sent, trimmed, with a null avatarUrl sent as "".
     */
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
        // An empty name passes and is sent as ""; only a one-character name is refused.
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
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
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
                        val id = item.optMeaningfulString("id").orEmpty()
                        // The saved group must come back with an id; without one, onError is
                        // called even though the status and ok flag passed.
                        if (id.isBlank()) return@create onError("group id missing in response")
                        // Here the archive and pin flags read the snake_case key directly as the
                        // fallback. The result matches the three-way form in getGroupsList, since
                        // both end in false when neither key exists.
                        onSuccess(
                            GroupListItem(
                                id = id,
                                name = item.optMeaningfulString("name") ?: "Group",
                                description = item.optMeaningfulString("description").orEmpty(),
                                rules = item.optMeaningfulString("rules").orEmpty(),
                                avatarUrl = item.optMeaningfulString("avatarUrl", "avatar_url", "profileImage").orEmpty(),
                                ownerEmail = item.optMeaningfulString("ownerEmail", "owner_email").orEmpty(),
                                memberCount = item.optInt("memberCount", item.optInt("member_count", 0)),
                                isArchived = if (item.has("isArchived")) item.optBoolean("isArchived", false) else item.optBoolean("is_archived", false),
                                isPinned = if (item.has("isPinned")) item.optBoolean("isPinned", false) else item.optBoolean("is_pinned", false),
                                createdAt = item.optMeaningfulString("createdAt", "created_at"),
                                updatedAt = item.optMeaningfulString("updatedAt", "updated_at"),
                                lastActivityAt = item.optMeaningfulString("lastActivityAt", "last_activity_at"),
                                lastMessageText = item.optMeaningfulString("lastMessageText", "last_message_text").orEmpty(),
                                lastMessageType = item.optMeaningfulString("lastMessageType", "last_message_type") ?: "text",
                                lastAttachmentUrl = item.optMeaningfulString("lastAttachmentUrl", "last_attachment_url").orEmpty(),
                                lastMessageCreatedAt = item.optMeaningfulString("lastMessageCreatedAt", "last_message_created_at"),
                                lastMessageSenderEmail = item.optMeaningfulString("lastMessageSenderEmail", "last_message_sender_email").orEmpty(),
                                lastMessageSenderUsername = item.optMeaningfulString("lastMessageSenderUsername", "last_message_sender_username").orEmpty(),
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

    /**
     * Posts {"userEmail": ..., "isArchived": value} to the group's archive route through
     * updateGroupOrganizationState.
     */
    fun setGroupArchived(groupId: String, isArchived: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        updateGroupOrganizationState(groupId, "archive", "isArchived", isArchived, onSuccess, onError)
    }

    /**
     * Same helper, with the pin route and the isPinned key.
     */
    fun setGroupPinned(groupId: String, isPinned: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        updateGroupOrganizationState(groupId, "pin", "isPinned", isPinned, onSuccess, onError)
    }

    /**
     * Direct-chat archive toggle through updateDirectOrganizationState.
     */
    fun setDirectArchived(chatId: String, isArchived: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        updateDirectOrganizationState(chatId, "archive", "isArchived", isArchived, onSuccess, onError)
    }

    /**
     * Direct-chat pin toggle through updateDirectOrganizationState.
     */
    fun setDirectPinned(chatId: String, isPinned: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        updateDirectOrganizationState(chatId, "pin", "isPinned", isPinned, onSuccess, onError)
    }

    /**
     * Posts only the session email to the group's leave route; the action name becomes the last
     * path segment.
     */
    fun leaveGroup(groupId: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        postGroupAction(groupId, "leave", onSuccess, onError)
    }

    /**
     * Same helper as leaveGroup, with "delete" as the last path segment.
     */
    fun deleteGroup(groupId: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        postGroupAction(groupId, "delete", onSuccess, onError)
    }

    /**
     * Lists a group's members for the session user. Entries need an email; role defaults to
     * "member", and username to the email's local part.
     */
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
                            val email = item.optMeaningfulString("email", "userEmail", "user_email").orEmpty()
                            if (email.isBlank()) continue
                            // The status is read once up front so the online decision below can
                            // fall back on it when no explicit flag exists.
                            val status = item.optMeaningfulString("status", "presence_status")
                            result.add(
                                GroupMemberItem(
                                    email = email,
                                    username = item.optMeaningfulString("username", "name") ?: displayNameFromEmail(email),
                                    profileImage = item.optMeaningfulString(
                                        "profileImage",
                                        "profile_image",
                                        "avatarUrl",
                                        "avatar_url",
                                    ).orEmpty(),
                                    role = item.optMeaningfulString("role").orEmpty().ifBlank { "member" },
                                    roleId = item.optMeaningfulString("roleId", "role_id"),
                                    joinedAt = item.optMeaningfulString("joinedAt", "joined_at"),
                                    muteUntil = item.optMeaningfulString("muteUntil", "mute_until"),
                                    // Without an explicit online flag, the presence status decides
                                    isOnline = when {
                                        // status may be null here; Kotlin's nullable String.equals
                                        // then returns false rather than throwing.
                                        item.has("isOnline") -> item.optBoolean("isOnline", false)
                                        item.has("is_online") -> item.optBoolean("is_online", false)
                                        else -> status.equals("online", ignoreCase = true)
                                    },
                                    lastSeen = item.optMeaningfulString("lastSeen", "last_seen", "updatedAt", "updated_at"),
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

    /**
     * Shared by the group archive and pin setters: path selects the route segment, and key names
     * the boolean field. setGroupPinned("g", true) posts {"userEmail": ..., "isPinned": true} to
     * "/groups/g/pin". The reply must also have ok true.
     */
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
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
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

    /**
     * Direct-chat version of updateGroupOrganizationState, with the chat id in the path and the
     * same ok requirement.
     */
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
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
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

    /**
     * Posts only the session email to "/groups/<id>/<action>", for leave and delete. Both the HTTP
     * status and the ok flag must pass.
     */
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
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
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

    /**
     * Creates an invite link for a group. durationMs must be positive, while maxUses is sent as
     * given, including 0 or negative values. The reply must contain both a token and a link, or
     * the call fails.
     */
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
            .url("$MESSENGER_API_URL/groups/$groupId/invite-links")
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
                        val token = itemObj.optMeaningfulString("token").orEmpty()
                        val link = itemObj.optMeaningfulString("link").orEmpty()
                        // A reply with only one of token and link is refused as incomplete.
                        // groupId may still come back as "" inside an accepted result.
                        if (token.isBlank() || link.isBlank()) {
                            onError("invite link response is incomplete")
                            return@create
                        }

                        onSuccess(
                            GroupInviteLinkItem(
                                token = token,
                                groupId = itemObj.optMeaningfulString("groupId", "group_id").orEmpty(),
                                link = link,
                                createdAt = itemObj.optMeaningfulString("createdAt", "created_at"),
                                expiresAt = itemObj.optMeaningfulString("expiresAt", "expires_at"),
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

    /**
     * Lists group invitations addressed to the session user. Entries missing an id or a group id
     * are dropped, and groupName falls back to "Group".
     */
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
            .url("$MESSENGER_API_URL/groups/invites?userEmail=$encodedEmail")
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
                            val id = item.optMeaningfulString("id").orEmpty()
                            val groupId = item.optMeaningfulString("groupId", "group_id").orEmpty()
                            // Both ids are required because accepting or declining later addresses
                            // the invite by id.
                            if (id.isBlank() || groupId.isBlank()) continue
                            invites.add(
                                IncomingGroupInviteItem(
                                    id = id,
                                    groupId = groupId,
                                    groupName = item.optMeaningfulString("groupName", "group_name") ?: "Group",
                                    inviterEmail = item.optMeaningfulString("inviterEmail", "inviter_email").orEmpty(),
                                    inviterName = item.optMeaningfulString("inviterName", "inviter_name").orEmpty(),
                                    createdAt = item.optMeaningfulString("createdAt", "created_at")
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
        // The blank check uses the raw target; trimming happens when the body is built.
        if (target.isBlank()) {
            onError("target is blank")
            return
        }

        val payload = JSONObject()
            .put("actorEmail", actor)
            .put("target", target.trim())

        val request = Request.Builder()
            .url("$MESSENGER_API_URL/groups/$groupId/invites")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, error -> onError(error.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val success = response.isSuccessful
                    response.close()
                    // Success follows the HTTP status only; no ok flag is checked.
                    if (!success) {
                        onError(extractError(bodyText))
                    } else {
                        onSuccess()
                    }
                }
            )
        )
    }

    /**
     * Accepts an invitation through postIncomingGroupInviteAction with the "accept" route.
     */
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

    /**
     * Declines an invitation through the same helper with the "decline" route.
     */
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

    /**
     * Posts the session email to "/groups/invites/<inviteId>/<route>". Success follows the HTTP
     * status only, without an ok check.
     */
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
            .url("$MESSENGER_API_URL/groups/invites/$inviteId/$route")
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

    /**
     * Joins a group using a token from an invite link. groupId and token are sent untrimmed, and
     * onSuccess receives the reply's alreadyMember flag, which is false when absent.
     */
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
            .url("$MESSENGER_API_URL/groups/join-by-link")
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
        // The kick reason is passed through, and moderateGroupMember leaves it out when blank; no
        // duration is sent.
        moderateGroupMember(groupId, memberEmail, "kick", reason, null, onSuccess, onError)
    }

    fun banGroupMember(groupId: String, memberEmail: String, reason: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Same as kick except for the "ban" path segment.
        moderateGroupMember(groupId, memberEmail, "ban", reason, null, onSuccess, onError)
    }

    fun muteGroupMember(groupId: String, memberEmail: String, durationMinutes: Int, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Only a duration, in minutes, is sent. moderateGroupMember writes it even when 0 or
        // negative, since it omits only null.
        moderateGroupMember(groupId, memberEmail, "mute", null, durationMinutes, onSuccess, onError)
    }

    fun unmuteGroupMember(groupId: String, memberEmail: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Sends neither reason nor duration, only the actor.
        moderateGroupMember(groupId, memberEmail, "unmute", null, null, onSuccess, onError)
    }

    /**
     * Grants or revokes group admin rights. The member email is trimmed and URL-encoded into the
     * path, so "@" becomes "%40", and isAdmin goes in the body. Success needs both a 2xx status
     * and ok true.
     */
    fun setGroupAdmin(groupId: String, memberEmail: String, isAdmin: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val actor = currentEmail()
        if (actor.isBlank()) { onError("Current user email is missing"); return }
        if (groupId.isBlank() || memberEmail.isBlank()) { onError("groupId and memberEmail are required"); return }

        val body = JSONObject()
            .put("actorEmail", actor)
            .put("isAdmin", isAdmin)

        val encodedMember = URLEncoder.encode(memberEmail.trim(), StandardCharsets.UTF_8.name())

        val request = Request.Builder()
            .url("$MESSENGER_API_URL/groups/$groupId/members/$encodedMember/admin")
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
                            // A non-ok body is reported through extractError, so its error or
                            // message text reaches the caller.
                            if (json.optBoolean("ok", false)) onSuccess() else onError(extractError(responseBody))
                        } catch (e: Exception) {
                            onError(e.message ?: "Response parse error")
                        }
                    }
                }
            )
        )
    }

    // Group member moderation, group mod-log, role and read requests, and direct chat clearing.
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

        // The body always names the actor. A mute for 30 minutes gives {"actorEmail": ...,
        // "durationMinutes": 30}, and a kick with reason "spam" gives {"actorEmail": ...,
        // "reason": "spam"}.
        val bodyJson = JSONObject().put("actorEmail", actorEmail)
        // A non-blank reason is sent untrimmed.
        if (!reason.isNullOrBlank()) bodyJson.put("reason", reason)
        if (durationMinutes != null) bodyJson.put("durationMinutes", durationMinutes)
        val encodedMember = URLEncoder.encode(memberEmail.trim(), StandardCharsets.UTF_8.name())
        // The action becomes the last path segment: kick, ban, mute or unmute.
        val url = "https://messenger-host.example/api/groups/$groupId/members/$encodedMember/$action"
        val request = Request.Builder()
            .url(url)
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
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

    /**
     * Fetches a group's moderation log. Every item object is kept; strings default to "", and
     * reason and createdAt to null.
     */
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
                            // The arguments are positional and must follow GroupModLogEntry: id,
                            // actor email, actor username, target email, action, reason,
                            // createdAt.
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

    /**
     * Fetches a group's roles and whether the session user may edit them. A role needs an id (from
     * any of three keys) and a name; each permission tries camelCase, then snake_case, and
     * defaults to false.
     */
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
                        // canEdit comes from the top level of the reply, not from any item, and is
                        // false when absent.
                        onSuccess(GroupRolesResult(json.optBoolean("canEdit", false), out))
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Creates or updates a role by posting every field of role, with the permissions as camelCase
     * booleans. role.id is sent as roleId without a blank check.
     */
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
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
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

    /**
     * Assigns a role to a member. memberEmail and roleId go in the body as given, without trimming
     * or lowercasing.
     */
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
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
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

    /**
     * Marks a group as read for the session user. The email is sent as userEmail, success follows
     * the HTTP status, and both callbacks default to no-ops.
     */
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
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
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

    /**
     * Asks the server to clear a direct chat, sending the session email as senderEmail. Success
     * follows the HTTP status only.
     */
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
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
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

    /**
     * Group counterpart of clearDirectChat; here both callbacks must be supplied.
     */
    fun clearGroupChat(
        groupId: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank()) return onError("groupId is blank")

        val bodyJson = JSONObject()
            .put("senderEmail", senderEmail)

        val request = Request.Builder()
            .url("https://messenger-backend.example/api/groups/$groupId/clear")
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
            val text = response.body?.string().orEmpty()
            val ok = response.isSuccessful
            response.close()
            if (!ok) {
                onError(extractError(text))
                return@create
            }
            onSuccess()
        }))
    }

    /**
     * Deletes a user account by email on behalf of the session user. The target is trimmed and
     * lowercased before the blank check, so " Ann@X " becomes "ann@x".
     */
    fun deleteAdminUser(
        targetEmail: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val adminEmail = currentEmail()
        val target = targetEmail.trim().lowercase()
        if (adminEmail.isBlank()) return onError("Current user email is missing")
        if (target.isBlank()) return onError("targetEmail is blank")

        val json = JSONObject()
            .put("adminEmail", adminEmail)
            .put("targetEmail", target)

        val request = Request.Builder()
            .url("https://messenger-backend.example/api/admin/users/delete")
            .post(json.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
                val text = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()
                if (!ok) {
                    onError(extractError(text))
                    return@create
                }
                onSuccess()
            }
        ))
    }

    /**
     * Lists support conversations for the session user's admin inbox. Entries need an email; topic
     * defaults to "general", and unreadCount tries camelCase, then snake_case.
     */
    fun getAdminSupportInbox(
        onSuccess: (List<AdminSupportInboxItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val adminEmail = currentEmail()
        if (adminEmail.isBlank()) return onError("Current user email is missing")
        val encodedEmail = URLEncoder.encode(adminEmail, StandardCharsets.UTF_8.name())

        val request = Request.Builder()
            .url("https://messenger-backend.example/api/admin/support/inbox?adminEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
                val text = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()
                if (!ok) {
                    onError(extractError(text))
                    return@create
                }

                try {
                    val json = JSONObject(text)
                    if (!json.optBoolean("ok", false)) {
                        onError(extractError(text))
                        return@create
                    }
                    val arr = json.optJSONArray("items") ?: JSONArray()
                    val items = ArrayList<AdminSupportInboxItem>(arr.length())
                    for (i in 0 until arr.length()) {
                        val obj = arr.optJSONObject(i) ?: continue
                        // Entries without an email are dropped; every other field falls back
                        // instead of excluding the entry.
                        val email = obj.optMeaningfulString("email", "user_email").orEmpty()
                        if (email.isBlank()) continue
                        items.add(
                            AdminSupportInboxItem(
                                email = email,
                                username = obj.optMeaningfulString("username", "displayName").orEmpty(),
                                profileImage = obj.optMeaningfulString("profileImage", "profile_image", "avatarUrl", "avatar_url").orEmpty(),
                                topic = obj.optMeaningfulString("topic").orEmpty().ifBlank { "general" },
                                metaReason = obj.optMeaningfulString("metaReason", "meta_reason"),
                                lastMessage = obj.optMeaningfulString("lastMessage", "last_message", "message").orEmpty(),
                                lastSender = obj.optMeaningfulString("lastSender", "last_sender", "sender").orEmpty(),
                                lastCreatedAt = obj.optMeaningfulString("lastCreatedAt", "last_created_at", "created_at"),
                                unreadCount = obj.optInt("unreadCount", obj.optInt("unread_count", 0))
                            )
                        )
                    }
                    onSuccess(items)
                } catch (e: Exception) {
                    onError(e.message ?: "Response parse error")
                }
            }
        ))
    }

    /**
     * Uploads a client log report. The user email is passed in rather than read from the session,
     * then trimmed and lowercased. logText must not be blank and is sent untrimmed, while the
     * version and device strings are trimmed.
     */
    fun submitClientLogReport(
        userEmail: String,
        appVersion: String,
        deviceInfo: String,
        androidVersion: String,
        logText: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val email = userEmail.trim().lowercase()
        if (email.isBlank()) return onError("userEmail is blank")
        if (logText.isBlank()) return onError("logText is blank")

        val json = JSONObject()
            .put("userEmail", email)
            .put("appVersion", appVersion.trim())
            .put("deviceInfo", deviceInfo.trim())
            .put("androidVersion", androidVersion.trim())
            .put("logText", logText)

        val request = Request.Builder()
            .url("https://messenger-backend.example/api/log-reports/submit")
            .post(json.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
            val text = response.body?.string().orEmpty()
            val ok = response.isSuccessful
            response.close()
            if (!ok) {
                onError(extractError(text))
                return@create
            }
            onSuccess()
        }))
    }

    /**
     * Lists devices matching an optional query; an empty query is sent as an empty q parameter.
     * Every item object is kept, even without an email, and deviceStatus defaults to "normal".
     */
    fun getAdminDevices(
        query: String = "",
        limit: Int = 100,
        onSuccess: (List<AdminDeviceItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val q = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("https://messenger-backend.example/api/admin/devices?q=$q&limit=$limit")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
            val text = response.body?.string().orEmpty()
            val ok = response.isSuccessful
            response.close()
            if (!ok) {
                onError(extractError(text))
                return@create
            }

            try {
                val json = JSONObject(text)
                if (!json.optBoolean("ok", false)) {
                    onError(extractError(text))
                    return@create
                }
                val arr = json.optJSONArray("items") ?: JSONArray()
                val items = ArrayList<AdminDeviceItem>(arr.length())
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    // snake_case keys are tried first here, the reverse of the user-facing parsers
                    // above.
                    items.add(
                        AdminDeviceItem(
                            userEmail = obj.optMeaningfulString("user_email", "userEmail").orEmpty(),
                            manufacturer = obj.optMeaningfulString("manufacturer").orEmpty(),
                            model = obj.optMeaningfulString("model").orEmpty(),
                            androidVersion = obj.optMeaningfulString("android_version", "androidVersion").orEmpty(),
                            sdkInt = obj.optInt("sdk_int", obj.optInt("sdkInt", 0)),
                            appVersion = obj.optMeaningfulString("app_version", "appVersion").orEmpty(),
                            deviceToken = obj.optMeaningfulString("device_token", "deviceToken").orEmpty(),
                            androidIdHash = obj.optMeaningfulString("android_id_hash", "androidIdHash").orEmpty(),
                            createdAt = obj.optMeaningfulString("created_at", "createdAt"),
                            usageCount = obj.optInt("usage_count", obj.optInt("usageCount", 0)),
                            linkedEmails = obj.optMeaningfulString("linked_emails", "linkedEmails").orEmpty(),
                            deviceStatus = obj.optMeaningfulString("device_status", "deviceStatus").orEmpty().ifBlank { "normal" },
                            deviceBanReason = obj.optMeaningfulString("device_ban_reason", "deviceBanReason")
                        )
                    )
                }
                onSuccess(items)
            } catch (e: Exception) {
                onError(e.message ?: "Response parse error")
            }
        }))
    }

    /**
     * Blocks a device identified by token, hash or both; the reason travels through
     * updateAdminDeviceState, which omits it when blank.
     */
    fun blockAdminDevice(
        deviceToken: String,
        androidIdHash: String,
        reason: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) = updateAdminDeviceState("block", deviceToken, androidIdHash, reason, onSuccess, onError)

    /**
     * Unbans a device; no reason is sent.
     */
    fun unbanAdminDevice(
        deviceToken: String,
        androidIdHash: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) = updateAdminDeviceState("unban", deviceToken, androidIdHash, null, onSuccess, onError)

    /**
     * Clears a device's history through the "delete-history" action; no reason is sent.
     */
    fun deleteAdminDeviceHistory(
        deviceToken: String,
        androidIdHash: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) = updateAdminDeviceState("delete-history", deviceToken, androidIdHash, null, onSuccess, onError)

    /**
     * Shared admin device action. At least one identifier must be non-blank; blank identifiers and
     * a blank reason are left out of the body, and the action becomes the last path segment.
     * Success follows the HTTP status only.
     */
    private fun updateAdminDeviceState(
        action: String,
        deviceToken: String,
        androidIdHash: String,
        reason: String?,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        if (deviceToken.isBlank() && androidIdHash.isBlank()) {
            return onError("device identity is blank")
        }
        val json = JSONObject()
        if (deviceToken.isNotBlank()) json.put("deviceToken", deviceToken)
        if (androidIdHash.isNotBlank()) json.put("androidIdHash", androidIdHash)
        if (!reason.isNullOrBlank()) json.put("reason", reason.trim())

        val request = Request.Builder()
            .url("https://messenger-backend.example/api/admin/devices/$action")
            .post(json.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
                val text = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()
                if (!ok) {
                    onError(extractError(text))
                    return@create
                }
                onSuccess()
            }
        ))
    }

    /**
     * Lists recorded device attempts for a query. The query is trimmed and encoded like
     * getAdminDevices, limit is passed through, and every item object is kept.
     */
    fun getAdminDeviceAttempts(query: String, limit: Int, onSuccess: (List<AdminDeviceAttemptItem>) -> Unit, onError: (String) -> Unit) {
        val encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/device-attempts?q=$encodedQuery&limit=$limit")
            .get()
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (!isOk) {
                onError(extractError(bodyText))
                return@create
            }
            try {
                val json = JSONObject(bodyText)
                if (!json.optBoolean("ok", false)) {
                    onError(extractError(bodyText))
                    return@create
                }
                val arr = json.optJSONArray("items") ?: JSONArray()
                val out = ArrayList<AdminDeviceAttemptItem>(arr.length())
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i) ?: continue
                    out += AdminDeviceAttemptItem(
                        attemptedEmail = item.optMeaningfulString("attempted_email", "attemptedEmail").orEmpty(),
                        attemptedUsername = item.optMeaningfulString("attempted_username", "attemptedUsername").orEmpty(),
                        reason = item.optMeaningfulString("reason").orEmpty(),
                        manufacturer = item.optMeaningfulString("manufacturer").orEmpty(),
                        model = item.optMeaningfulString("model").orEmpty(),
                        androidVersion = item.optMeaningfulString("android_version", "androidVersion").orEmpty(),
                        sdkInt = item.optInt("sdk_int", item.optInt("sdkInt", 0)),
                        appVersion = item.optMeaningfulString("app_version", "appVersion").orEmpty(),
                        deviceToken = item.optMeaningfulString("device_token", "deviceToken").orEmpty(),
                        androidIdHash = item.optMeaningfulString("android_id_hash", "androidIdHash").orEmpty(),
                        createdAt = item.optMeaningfulString("created_at", "createdAt")
                    )
                }
                onSuccess(out)
            } catch (e: Exception) {
                onError(e.message ?: "Response parse error")
            }
        }))
    }

    /**
     * Clears device attempts filtered by whichever of the three values are non-blank; when all
     * three are blank, the body is just {}.
     */
    fun clearAdminDeviceAttempts(deviceToken: String, androidIdHash: String, emailMask: String = "", onSuccess: () -> Unit, onError: (String) -> Unit) {
        val body = JSONObject().apply {
            if (deviceToken.isNotBlank()) put("deviceToken", deviceToken)
            if (androidIdHash.isNotBlank()) put("androidIdHash", androidIdHash)
            if (emailMask.isNotBlank()) put("emailMask", emailMask)
        }
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/device-attempts/clear")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (isOk) onSuccess() else onError(extractError(bodyText))
        }))
    }

    /**
     * Lists banned words. Every item object is kept, with id and word defaulting to "" and reason
     * and createdAt to null.
     */
    fun getAdminBannedWords(onSuccess: (List<AdminBannedWordItem>) -> Unit, onError: (String) -> Unit) {
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/banned-words")
            .get()
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (!isOk) {
                onError(extractError(bodyText))
                return@create
            }
            try {
                val json = JSONObject(bodyText)
                if (!json.optBoolean("ok", false)) {
                    onError(extractError(bodyText))
                    return@create
                }
                val arr = json.optJSONArray("items") ?: JSONArray()
                val out = ArrayList<AdminBannedWordItem>(arr.length())
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i) ?: continue
                    out += AdminBannedWordItem(
                        id = item.optMeaningfulString("id").orEmpty(),
                        word = item.optMeaningfulString("word").orEmpty(),
                        // A missing or blank action falls back to a warning
                        actionType = item.optMeaningfulString("action_type", "actionType").orEmpty().ifBlank { "warn" },
                        reason = item.optMeaningfulString("reason"),
                        createdAt = item.optMeaningfulString("created_at", "createdAt")
                    )
                }
                onSuccess(out)
            } catch (e: Exception) {
                onError(e.message ?: "Response parse error")
            }
        }))
    }

    /**
     * Adds a banned word. The word and the action type are trimmed and lowercased, so " Spam "
     * becomes "spam", and the reason is trimmed. No blank checks run here.
     */
    fun addAdminBannedWord(word: String, actionType: String, reason: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val body = JSONObject()
            .put("word", word.trim().lowercase())
            .put("actionType", actionType.trim().lowercase())
            .put("reason", reason.trim())
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/banned-words")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (isOk) onSuccess() else onError(extractError(bodyText))
        }))
    }

    /**
     * Deletes a banned word by id. OkHttp's post requires a body, so an empty JSON object is sent.
     */
    fun deleteAdminBannedWord(id: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/banned-words/$id/delete")
            .post("{}".toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (isOk) onSuccess() else onError(extractError(bodyText))
        }))
    }

    /**
     * Lists moderation events for a query. actionType falls back to "warn" as with banned words;
     * other strings fall back to "".
     */
    fun getAdminModerationEvents(query: String = "", limit: Int = 100, onSuccess: (List<AdminModerationEventItem>) -> Unit, onError: (String) -> Unit) {
        val encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/moderation-events?q=$encodedQuery&limit=$limit")
            .get()
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (!isOk) {
                onError(extractError(bodyText))
                return@create
            }
            try {
                val json = JSONObject(bodyText)
                if (!json.optBoolean("ok", false)) {
                    onError(extractError(bodyText))
                    return@create
                }
                val arr = json.optJSONArray("items") ?: JSONArray()
                val out = ArrayList<AdminModerationEventItem>(arr.length())
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i) ?: continue
                    out += AdminModerationEventItem(
                        id = item.optMeaningfulString("id").orEmpty(),
                        userEmail = item.optMeaningfulString("user_email", "userEmail").orEmpty(),
                        actionType = item.optMeaningfulString("action_type", "actionType").orEmpty().ifBlank { "warn" },
                        triggerWord = item.optMeaningfulString("trigger_word", "triggerWord").orEmpty(),
                        matchedMessage = item.optMeaningfulString("matched_message", "matchedMessage").orEmpty(),
                        reasonSentToUser = item.optMeaningfulString("reason_sent_to_user", "reasonSentToUser"),
                        createdAt = item.optMeaningfulString("created_at", "createdAt")
                    )
                }
                onSuccess(out)
            } catch (e: Exception) {
                onError(e.message ?: "Response parse error")
            }
        }))
    }

    /**
     * Deletes one moderation event by id, again posting an empty JSON object because post needs a
     * body.
     */
    fun deleteAdminModerationEvent(id: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/moderation-events/$id/delete")
            .post("{}".toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (isOk) onSuccess() else onError(extractError(bodyText))
        }))
    }

    // Admin and password recovery requests: each builds an HTTP call, parses the JSON reply
    // and reports success or failure through callbacks.
    fun getAdminActionHistory(
        query: String,
        limit: Int = 100,
        onSuccess: (List<AdminActionHistoryItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val me = currentEmail()
        if (me.isBlank()) {
            onError("Current user email is missing")
            return
        }

        // Both the query and the admin email are encoded; an empty query still sends "q=".
        val encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val encodedMe = URLEncoder.encode(me, StandardCharsets.UTF_8.name())
        val req = Request.Builder()
            .url("https://service.example/api/admin/action-history?adminEmail=$encodedMe&q=$encodedQuery&limit=$limit")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e ->
                    onError(e.message ?: "Network error")
                },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()

                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val root = JSONObject(bodyText)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val arr = root.optJSONArray("items") ?: JSONArray()
                        val out = ArrayList<AdminActionHistoryItem>(arr.length())
                        for (i in 0 until arr.length()) {
                            val obj = arr.optJSONObject(i) ?: continue
                            // summary takes the first meaningful value of summary, details and
                            // message; actionType, actorEmail and targetEmail fall back to "".
                            out.add(
                                AdminActionHistoryItem(
                                    id = obj.optMeaningfulString("id").orEmpty(),
                                    actionType = obj.optMeaningfulString("action_type", "actionType").orEmpty(),
                                    actorEmail = obj.optMeaningfulString("actor_email", "actorEmail").orEmpty(),
                                    targetEmail = obj.optMeaningfulString("target_email", "targetEmail").orEmpty(),
                                    summary = obj.optMeaningfulString("summary", "details", "message").orEmpty(),
                                    reason = obj.optMeaningfulString("reason"),
                                    createdAt = obj.optMeaningfulString("created_at", "createdAt")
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

    /**
     * Reads server health for the admin screen. Fields come straight from the root, not from an
     * item. pgOk, redisOk and uptimeSeconds stay null when their keys are absent, so "not
     * reported" stays distinct from false or zero.
     */
    fun getAdminServerStatus(
        onSuccess: (AdminServerStatus) -> Unit,
        onError: (String) -> Unit
    ) {
        val me = currentEmail()
        if (me.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val encodedMe = URLEncoder.encode(me, StandardCharsets.UTF_8.name())
        val req = Request.Builder()
            .url("https://service.example/api/admin/server-status?adminEmail=$encodedMe")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val root = JSONObject(bodyText)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }
                        // apiOk and pushOk default to false and the two counters to 0 when the
                        // reply lacks them.
                        onSuccess(
                            AdminServerStatus(
                                apiOk = root.optBoolean("apiOk", false),
                                pushOk = root.optBoolean("pushOk", false),
                                pendingRequests = root.optInt("pendingRequests", 0),
                                supportUnread = root.optInt("supportUnread", 0),
                                healthSummary = root.optMeaningfulString("healthSummary").orEmpty(),
                                pgOk = if (root.has("pgOk")) root.optBoolean("pgOk") else null,
                                redisOk = if (root.has("redisOk")) root.optBoolean("redisOk") else null,
                                uptimeSeconds = if (root.has("uptimeSeconds")) root.optLong("uptimeSeconds") else null,
                                lastRequestAt = root.optMeaningfulString("lastRequestAt")
                            )
                        )
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Lists client log reports. status defaults to "new", and viewedAt and archivedAt stay null
     * when absent.
     */
    fun getAdminLogReports(
        onSuccess: (List<AdminLogReportItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val me = currentEmail()
        if (me.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val encodedMe = URLEncoder.encode(me, StandardCharsets.UTF_8.name())
        val req = Request.Builder()
            .url("https://service.example/api/admin/log-reports?adminEmail=$encodedMe")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val root = JSONObject(bodyText)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val arr = root.optJSONArray("items") ?: JSONArray()
                        val out = ArrayList<AdminLogReportItem>(arr.length())
                        for (i in 0 until arr.length()) {
                            val obj = arr.optJSONObject(i) ?: continue
                            out.add(
                                AdminLogReportItem(
                                    id = obj.optMeaningfulString("id").orEmpty(),
                                    userEmail = obj.optMeaningfulString("userEmail", "user_email").orEmpty(),
                                    appVersion = obj.optMeaningfulString("appVersion", "app_version").orEmpty(),
                                    deviceInfo = obj.optMeaningfulString("deviceInfo", "device_info").orEmpty(),
                                    androidVersion = obj.optMeaningfulString("androidVersion", "android_version").orEmpty(),
                                    logText = obj.optMeaningfulString("logText", "log_text").orEmpty(),
                                    status = obj.optMeaningfulString("status").orEmpty().ifBlank { "new" },
                                    createdAt = obj.optMeaningfulString("createdAt", "created_at"),
                                    viewedAt = obj.optMeaningfulString("viewedAt", "viewed_at"),
                                    archivedAt = obj.optMeaningfulString("archivedAt", "archived_at")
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

    /**
     * Moves a log report to a new state: archive true posts to ".../archive", and false posts to
     * ".../viewed". Only the admin email is sent.
     */
    fun updateAdminLogReportStatus(
        reportId: String,
        archive: Boolean,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val me = currentEmail()
        if (me.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (reportId.isBlank()) {
            onError("reportId is blank")
            return
        }

        val action = if (archive) "archive" else "viewed"
        val body = JSONObject()
            .put("adminEmail", me)

        val req = Request.Builder()
            .url("https://service.example/api/admin/log-reports/$reportId/$action")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Marks an admin support conversation as read. The target is trimmed and lowercased before the
     * blank check, and both callbacks default to no-ops.
     */
    fun markAdminSupportRead(
        targetEmail: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val me = currentEmail()
        val target = targetEmail.trim().lowercase()
        if (me.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (target.isBlank()) {
            onError("targetEmail is blank")
            return
        }

        val body = JSONObject()
            .put("adminEmail", me)
            .put("targetEmail", target)

        val req = Request.Builder()
            .url("https://service.example/api/admin/support/mark-read")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Starts password recovery for an email; no session is needed. The address is trimmed and
     * lowercased, and success follows the HTTP status.
     */
    fun requestPasswordRecovery(
        email: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val target = email.trim().lowercase()
        if (target.isBlank()) {
            onError("email is blank")
            return
        }
        val body = JSONObject().put("email", target)
        val req = Request.Builder()
            .url("https://service.example/api/password-recovery/request")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    /**
     * Reads the recovery state for an email from the reply root. status defaults to "none" and
     * canReset to false; requestedAt tries four keys, then stays null.
     */
    fun getPasswordRecoveryStatus(
        email: String,
        onSuccess: (PasswordRecoveryStatus) -> Unit,
        onError: (String) -> Unit
    ) {
        val target = email.trim().lowercase()
        if (target.isBlank()) {
            onError("email is blank")
            return
        }
        val encoded = URLEncoder.encode(target, StandardCharsets.UTF_8.name())
        val req = Request.Builder()
            .url("https://service.example/api/password-recovery/status?email=$encoded")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val obj = JSONObject(bodyText)
                        if (!obj.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }
                        onSuccess(
                            PasswordRecoveryStatus(
                                status = obj.optMeaningfulString("status").orEmpty().ifBlank { "none" },
                                adminReply = obj.optMeaningfulString("adminReply", "admin_reply"),
                                canReset = obj.optBoolean("canReset", obj.optBoolean("can_reset", false)),
                                requestedAt = obj.optMeaningfulString("requestedAt", "requested_at", "createdAt", "created_at"),
                                completedAt = obj.optMeaningfulString("completedAt", "completed_at")
                            )
                        )
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Sets a new password through the recovery route. The email is trimmed and lowercased, and the
     * password must keep at least six characters after trimming, so " 12345 " is refused.
     */
    fun completePasswordRecovery(
        email: String,
        newPassword: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val cleanEmail = email.trim().lowercase()
        if (cleanEmail.isBlank()) {
            onError("email is blank")
            return
        }
        if (newPassword.trim().length < 6) {
            onError("password is too short")
            return
        }

        val payload = JSONObject()
            .put("email", cleanEmail)
            .put("newPassword", newPassword.trim())

        val request = Request.Builder()
            .url("$APP_SERVER_URL/api/password-recovery/reset")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create({ _, e ->
                onError(e.message ?: "Network error")
            }, { _, response ->
                val bodyText = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()

                if (!ok) {
                    onError(extractError(bodyText))
                    return@create
                }

                onSuccess()
            })
        )
    }

    /**
     * Lists password-recovery requests for the session user's admin view. status defaults to
     * "pending", and createdAt tries the created keys before the requested ones.
     */
    fun getAdminPasswordRecoveryRequests(
        onSuccess: (List<AdminPasswordRecoveryRequestItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val adminEmail = currentEmail()
        if (adminEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val request = Request.Builder()
            .url(
                "$APP_SERVER_URL/api/admin/password-recovery/requests?adminEmail=" +
                    URLEncoder.encode(adminEmail, StandardCharsets.UTF_8.name())
            )
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create({ _, e ->
                onError(e.message ?: "Network error")
            }, { _, response ->
                val bodyText = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()

                if (!ok) {
                    onError(extractError(bodyText))
                    return@create
                }

                try {
                    val root = JSONObject(bodyText)
                    if (!root.optBoolean("ok", false)) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    val rawItems = root.optJSONArray("items") ?: JSONArray()
                    val items = ArrayList<AdminPasswordRecoveryRequestItem>(rawItems.length())
                    for (i in 0 until rawItems.length()) {
                        val obj = rawItems.optJSONObject(i) ?: continue
                        items.add(
                            AdminPasswordRecoveryRequestItem(
                                id = obj.optMeaningfulString("id").orEmpty(),
                                email = obj.optMeaningfulString("email", "user_email").orEmpty(),
                                username = obj.optMeaningfulString("username", "displayName").orEmpty(),
                                profileImage = obj.optMeaningfulString(
                                    "profileImage",
                                    "profile_image",
                                    "avatarUrl",
                                    "avatar_url"
                                ).orEmpty(),
                                status = obj.optMeaningfulString("status").orEmpty().ifBlank { "pending" },
                                adminReply = obj.optMeaningfulString("adminReply", "admin_reply"),
                                createdAt = obj.optMeaningfulString("createdAt", "created_at", "requestedAt", "requested_at"),
                                completedAt = obj.optMeaningfulString("completedAt", "completed_at")
                            )
                        )
                    }

                    onSuccess(items)
                } catch (e: Exception) {
                    onError(e.message ?: "Response parse error")
                }
            })
        )
    }

    /**
     * Approves or rejects a recovery request: approve selects the "approve" or "reject" path
     * segment. The reply text is trimmed and may be empty.
     */
    fun decideAdminPasswordRecoveryRequest(
        requestId: String,
        approve: Boolean,
        reply: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val adminEmail = currentEmail()
        if (adminEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }

        if (requestId.isBlank()) {
            onError("requestId is blank")
            return
        }

        val action = if (approve) "approve" else "reject"
        val payload = JSONObject()
            .put("adminEmail", adminEmail)
            .put("reply", reply.trim())

        val request = Request.Builder()
            .url("$APP_SERVER_URL/api/admin/password-recovery/requests/$requestId/$action")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create({ _, e ->
                onError(e.message ?: "Network error")
            }, { _, response ->
                val bodyText = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()

                if (!ok) {
                    onError(extractError(bodyText))
                    return@create
                }

                onSuccess()
            })
        )
    }

    /**
     * Turns a failure body into a message: the "error" field first, then "message", then "Request
     * failed". {"error":"","message":"Denied"} gives "Denied", and an HTML page or an empty body
     * gives "Request failed".
     */
    private fun extractError(bodyText: String): String {
        val obj = safeJson(bodyText)
        return obj?.optString("error").ifNullOrBlank()
            ?: obj?.optString("message").ifNullOrBlank()
            ?: "Request failed"
    }

    /**
     * Returns null instead of throwing for empty or non-JSON text, so callers can chain safe calls
     * on the result.
     */
    private fun safeJson(bodyText: String): JSONObject? {
        return try {
            JSONObject(bodyText)
        } catch (e: Exception) {
            null
        }
    }

    // Treats blank strings the same as null.
    private fun String?.ifNullOrBlank(): String? {
        return if (this.isNullOrBlank()) null else this
    }

    /**
     * Common send path for direct messages, used by sendTextMessage and sendMediaMessage. Checks
     * run in a fixed order: session email, chat id, then text or attachment depending on
     * requireNonBlankText. Any 2xx reply counts as success with no ok check; a 403 goes to
     * onModerationFailure and any other failure to onError.
     */
    private fun sendMessageInternal(
        chatId: String,
        text: String,
        messageType: String,
        attachmentUrl: String?,
        attachmentType: String?,
        voiceDurationMs: Long,
        replyToMessageId: String?,
        forwardFromMessageId: String?,
        requireNonBlankText: Boolean,
        onSuccess: () -> Unit,
        onModerationFailure: (ModerationFailure) -> Unit,
        onError: (String) -> Unit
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

        // Text mode: blank text fails even when an attachment URL is supplied.
        if (requireNonBlankText && text.isBlank()) {
            onError("Message is blank")
            return
        }

        // Media mode: a non-blank attachment URL or non-blank text is needed, and missing both
        // fails.
        if (!requireNonBlankText && attachmentUrl.isNullOrBlank() && text.isBlank()) {
            onError("Attachment or text required")
            return
        }

        // text is trimmed and always present, even as "" for attachment-only messages.
        val payload = JSONObject()
            .put("senderEmail", senderEmail)
            .put("text", text.trim())

        // Blank types and "text" are left out, so a plain text message carries no type field.
        if (messageType.isNotBlank() && messageType != "text") {
            payload.put("messageType", messageType)
            payload.put("message_type", messageType)
        }

        if (!attachmentUrl.isNullOrBlank()) {
            payload.put("attachmentUrl", attachmentUrl)
            payload.put("attachment_url", attachmentUrl)
        }

        if (!attachmentType.isNullOrBlank()) {
            payload.put("attachmentType", attachmentType)
            payload.put("attachment_type", attachmentType)
        }

        // Same nested meta shape as sendGroupMediaMessage, written only for a positive duration.
        if (voiceDurationMs > 0L) {
            payload.put("meta", JSONObject().put("voiceDurationMs", voiceDurationMs))
        }
        if (!replyToMessageId.isNullOrBlank()) {
            payload.put("replyToMessageId", replyToMessageId)
        }
        if (!forwardFromMessageId.isNullOrBlank()) {
            payload.put("forwardFromMessageId", forwardFromMessageId)
        }

        val request = Request.Builder()
            .url("$APP_SERVER_URL/api/chats/$chatId/messages/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create({ _, e ->
                onError(e.message ?: "Network error")
            }, { _, response ->
                val bodyText = response.body?.string().orEmpty()
                // The status code is read before close, alongside the success flag.
                val code = response.code
                val ok = response.isSuccessful
                response.close()

                if (ok) {
                    onSuccess()
                    return@create
                }

                // Every 403 is treated as a moderation refusal. A non-JSON body gives
                // ModerationFailure(null, null), and {"actionType":"mute","reason":""} gives
                // ("mute", null), since blank values become null.
                if (code == 403) {
                    val obj = safeJson(bodyText)
                    onModerationFailure(
                        ModerationFailure(
                            obj?.optString("actionType").ifNullOrBlank(),
                            obj?.optString("reason").ifNullOrBlank()
                        )
                    )
                    return@create
                }

                // Any other non-2xx code falls through to the generic error text.
                onError(extractError(bodyText))
            })
        )
    }

    // Returns the first present value that is neither blank nor the literal "null"
    private fun JSONObject.optMeaningfulString(vararg keys: String): String? {
        // Keys are tried in the order given. A key counts only if it is present, not JSON null,
        // and non-blank after trimming, so {"a":null,"b":"  ","c":"NULL","d":" x "} with keys a,
        // b, c, d yields "x".
        for (key in keys) {
            if (!has(key) || isNull(key)) continue
            // optString also stringifies numbers and booleans, so {"id":42} yields "42".
            val value = optString(key).trim()
            if (value.isNotBlank() && !value.equals("null", ignoreCase = true)) {
                return value
            }
        }
        return null
    }

    /**
     * Keeps every key and coerces each value with optBoolean: true or "true" give true, and
     * anything else, such as "yes" or 1, gives false.
     */
    private fun JSONObject.toBooleanMap(): Map<String, Boolean> {
        return buildMap {
            val keys = this@toBooleanMap.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                put(key, optBoolean(key, false))
            }
        }
    }

    /**
     * Keys whose value is not a JSON object are skipped, so {"0":{"a":true},"1":"x"} gives
     * {"0":{"a":true}}.
     */
    private fun JSONObject.toNestedBooleanMap(): Map<String, Map<String, Boolean>> {
        return buildMap {
            val keys = this@toNestedBooleanMap.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val nested = optJSONObject(key) ?: continue
                put(key, nested.toBooleanMap())
            }
        }
    }

    /**
     * Returns the list from the first key whose value is an array, even an empty one, and null
     * only when no key holds an array. {"pollOptions":[],"poll_options":["A"]} yields an empty
     * list; entries are trimmed and blank ones dropped.
     */
    private fun JSONObject.optStringList(vararg keys: String): List<String>? {
        for (key in keys) {
            val array = optJSONArray(key) ?: continue
            return buildList {
                for (i in 0 until array.length()) {
                    val v = array.optString(i).trim()
                    if (v.isNotBlank()) add(v)
                }
            }
        }
        return null
    }

    private fun displayNameFromEmail(email: String?): String {
        val value = email?.trim().orEmpty()
        if (value.isBlank()) return "User"
        val localPart = value.substringBefore("@").trim()
        return localPart.ifBlank { value }
    }

    /**
     * Read from ServerSessionStore on every call, so a sign-in or sign-out applies to the next
     * request. Trimming and lowercasing with Locale.ROOT keep the value stable on every device
     * locale, including Turkish, whose rules for "I" differ.
     */
    private fun currentEmail(): String =
        ServerSessionStore
            .getEmail(VibeChatApp.instance)
            .trim()
            .lowercase(Locale.ROOT)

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

    /**
     * Filled by getBlockedChats: email is never blank there, and blockedAt is "" rather than null
     * when the reply lacks it.
     */
    data class BlockedChatItem(
        val email: String,
        val username: String,
        val profileImage: String,
        val blockedAt: String,
    )

    /**
     * Built by getGroupsList, createGroup and updateGroupSettings with the same fallbacks. id is
     * non-blank, name defaults to "Group" and lastMessageType to "text", other strings default to
     * "", and the time fields are nullable.
     */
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

    /**
     * Filled by getGroupMembers: email is non-blank and role defaults to "member". roleId,
     * joinedAt, muteUntil and lastSeen are null when absent.
     */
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

    /**
     * Filled by getAdminActionHistory: reason and createdAt are null when absent, and the other
     * fields are "".
     */
    data class AdminActionHistoryItem(
        val id: String,
        val actionType: String,
        val actorEmail: String,
        val targetEmail: String,
        val summary: String,
        val reason: String?,
        val createdAt: String?
    )

    /**
     * Filled by getAdminBannedWords, where actionType is never blank because it falls back to
     * "warn".
     */
    data class AdminBannedWordItem(
        val id: String,
        val word: String,
        val actionType: String,
        val reason: String?,
        val createdAt: String?
    )

    // Nested data classes that describe admin views of devices, device attempts and log reports.
    data class AdminDeviceItem(
        val userEmail: String,
        val manufacturer: String,
        val model: String,
        val androidVersion: String,
        val sdkInt: Int,
        val appVersion: String,
        val deviceToken: String,
        val androidIdHash: String,
        val createdAt: String?,
        val usageCount: Int,
        val linkedEmails: String,
        val deviceStatus: String,
        val deviceBanReason: String?
    )

    /**
     * Filled by getAdminDeviceAttempts: strings default to "", sdkInt to 0, and createdAt to null.
     */
    data class AdminDeviceAttemptItem(
        val attemptedEmail: String,
        val attemptedUsername: String,
        val reason: String,
        val manufacturer: String,
        val model: String,
        val androidVersion: String,
        val sdkInt: Int,
        val appVersion: String,
        val deviceToken: String,
        val androidIdHash: String,
        val createdAt: String?
    )

    /**
     * Filled by getAdminLogReports: status defaults to "new", and the three timestamps are null
     * when absent.
     */
    data class AdminLogReportItem(
        val id: String,
        val userEmail: String,
        val appVersion: String,
        val deviceInfo: String,
        val androidVersion: String,
        val logText: String,
        val status: String,
        val createdAt: String?,
        val viewedAt: String?,
        val archivedAt: String?
    )

    /**
     * Filled by getAdminModerationEvents: actionType defaults to "warn", and reasonSentToUser and
     * createdAt are nullable.
     */
    data class AdminModerationEventItem(
        val id: String,
        val userEmail: String,
        val actionType: String,
        val triggerWord: String,
        val matchedMessage: String,
        val reasonSentToUser: String?,
        val createdAt: String?
    )

    /**
     * Filled by getAdminServerStatus. The nullable fields default to null, and null there means
     * the reply did not contain that key.
     */
    data class AdminServerStatus(
        val apiOk: Boolean,
        val pushOk: Boolean,
        val pendingRequests: Int,
        val supportUnread: Int,
        val healthSummary: String,
        val pgOk: Boolean? = null,
        val redisOk: Boolean? = null,
        val uptimeSeconds: Long? = null,
        val lastRequestAt: String? = null
    )

    /**
     * Filled by getAdminSupportInbox: email is non-blank, topic defaults to "general", and
     * unreadCount to 0.
     */
    data class AdminSupportInboxItem(
        val email: String,
        val username: String,
        val profileImage: String,
        val topic: String,
        val metaReason: String?,
        val lastMessage: String,
        val lastSender: String,
        val lastCreatedAt: String?,
        val unreadCount: Int
    )

    /**
     * Filled by getAdminPasswordRecoveryRequests: status defaults to "pending"; adminReply,
     * createdAt and completedAt are nullable.
     */
    data class AdminPasswordRecoveryRequestItem(
        val id: String,
        val email: String,
        val username: String,
        val profileImage: String,
        val status: String,
        val adminReply: String?,
        val createdAt: String?,
        val completedAt: String?
    )

    /**
     * Result of getOrCreateDirectChat: chatId is never blank, and created is false when the reply
     * omits it.
     */
    data class DirectChatResult(
        val chatId: String,
        val created: Boolean
    )

    /**
     * One getChatsList entry. The two Provided flags record whether the reply contained the
     * matching flag at all, and lastMessageType is trimmed and lowercased.
     */
    data class ChatListItem(
        val chatId: String,
        val peerName: String,
        val peerEmail: String,
        val peerProfileImage: String,
        val isArchived: Boolean,
        val isArchivedProvided: Boolean,
        val isPinned: Boolean,
        val isPinnedProvided: Boolean,
        val lastMessageText: String,
        val lastMessageType: String,
        val unreadCount: Int,
        val lastMessageDate: String
    )

    /**
     * Produced by createGroupInviteLink: token and link are non-blank, while groupId may be "".
     * maxUses and usedCount default to 0.
     */
    data class GroupInviteLinkItem(
        val token: String,
        val groupId: String,
        val link: String,
        val createdAt: String?,
        val expiresAt: String?,
        val maxUses: Int,
        val usedCount: Int
    )

    /**
     * Produced by getDirectPins; id may be "" because it is read with optString.
     */
    data class DirectPinnedItem(
        val id: String,
        val text: String,
        val ownerEmail: String,
        val ownerName: String,
        val pinnedAt: String?
    )

    data class GroupMemberPayload(
        val email: String,
        val senderEmail: String? = null
    )

    data class GroupMemberRolePayload(
        val email: String,
        val roleName: String,
        val senderEmail: String? = null
    )

    data class GroupRulesPayload(
        val rules: String = "",
        val senderEmail: String? = null
    )

    data class GroupAvatarPayload(
        val avatarUrl: String? = null,
        val senderEmail: String? = null
    )

    data class GroupMuteMemberPayload(
        val email: String,
        val until: String? = null,
        val senderEmail: String? = null
    )

    data class GroupPermissionsPayload(
        val permissions: Map<String, Any?>,
        val senderEmail: String? = null
    )

    data class GroupPinPayload(
        val messageId: String? = null,
        val senderEmail: String? = null
    )

    // Nested data classes that model moderation logs, pinned items, invites, roles,
    // and presence or password recovery status.
    data class ModerationFailure(
        val actionType: String?,
        val reason: String?
    )

    /**
     * Produced by getIncomingGroupInvites, where id and groupId are always non-blank.
     */
    data class IncomingGroupInviteItem(
        val id: String,
        val groupId: String,
        val groupName: String,
        val inviterEmail: String,
        val inviterName: String,
        val createdAt: String?
    )

    /**
     * Produced by getGroupModLogs, which fills these fields positionally in declaration order.
     */
    data class GroupModLogEntry(
        val id: String,
        val actorEmail: String,
        val actorUsername: String,
        val targetEmail: String,
        val action: String,
        val reason: String?,
        val createdAt: String?
    )

    /**
     * Produced by getGroupPins; id may be "", and pinnedAt null.
     */
    data class GroupPinnedItem(
        val id: String,
        val text: String,
        val ownerEmail: String,
        val ownerName: String,
        val pinnedAt: String?
    )

    /**
     * Produced by getGroupRoles: canEdit comes from the reply's top level, and roles holds only
     * entries with an id and a name.
     */
    data class GroupRolesResult(
        val canEdit: Boolean,
        val roles: List<GroupRole>
    )

    /**
     * Built by getPresence. statusText is the raw status string and may be null even when isOnline
     * came from an explicit flag.
     */
    data class PresenceStatus(
        val isOnline: Boolean,
        val lastSeen: String?,
        val statusText: String?
    )

    /**
     * Produced by getPasswordRecoveryStatus: status defaults to "none" and canReset to false.
     */
    data class PasswordRecoveryStatus(
        val status: String,
        val adminReply: String?,
        val canReset: Boolean,
        val requestedAt: String?,
        val completedAt: String?
    )

    /**
     * Filled by parseMessage. id and createdAt may be "". pollOptions null means no options array
     * was present, which differs from an empty list, and voiceDurationMs is 0 when meta lacks a
     * duration.
     */
    data class ServerMessageItem(
        val id: String,
        val ownerEmail: String,
        val ownerUsername: String,
        val peerLastReadAt: String?,
        val text: String,
        val reaction: String?,
        val favorites: Map<String, Boolean>,
        val pollQuestion: String?,
        val pollOptions: List<String>?,
        val pollVotes: Map<String, Map<String, Boolean>>,
        val pollClosed: Boolean,
        val edited: Boolean,
        val editedAt: String?,
        val createdAt: String,
        val messageType: String,
        val attachmentUrl: String?,
        val voiceDurationMs: Long,
        val replyToMessageId: String?,
        val replySenderEmail: String?,
        val replyTextContent: String?,
        val replyAttachmentUrl: String?,
        val replyMessageType: String?,
        val forwardFromMessageId: String?,
        val clientLocalId: String?
    )

    /**
     * Produced by getTyping and getGroupTyping; userEmail and updatedAt are null when the reply
     * lacks them.
     */
    data class TypingStatus(
        val userEmail: String?,
        val isTyping: Boolean,
        val updatedAt: String?
    )

    // The nested UserSearchItem data class describes a single user returned by a search.
    data class UserSearchItem(
        val email: String,
        val username: String,
        val profileImage: String,
        val about: String,
        val isOnline: Boolean,
        val lastSeen: String?,
        val avatarUpdatedAt: Long = 0L
    )
}
