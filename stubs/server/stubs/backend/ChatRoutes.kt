// Stand-in for the VibeChat backend (not the real server): direct chats, and the message routes shared with groups.
package stubs.backend

import org.json.JSONObject

internal val MEDIA_TYPES = setOf("photo", "image", "gif", "voice", "file", "video", "audio", "sticker")
internal val MESSAGE_TYPES = MEDIA_TYPES + setOf("text", "poll")
internal const val MAX_TEXT = 4000
private val LINK_REGEX = Regex("(https?://|www\\.)\\S+", RegexOption.IGNORE_CASE)

internal fun containsLink(text: String): Boolean = LINK_REGEX.containsMatchIn(text)

/** A short text for lists, pins and replies (same placeholders as the app's own reader). */
internal fun previewText(m: Msg): String =
    when {
        m.type == "poll" -> m.pollQuestion
        m.text.isNotBlank() -> m.text
        m.type == "photo" || m.type == "image" -> "[Фото]"
        m.type == "gif" -> "[GIF]"
        m.type == "voice" -> "[Голосовое]"
        m.type == "file" -> "[Файл]"
        m.type == "video" -> "[Видео]"
        else -> ""
    }

/** The MSG shape that the app's readers take (camelCase). */
internal fun Store.messageJson(m: Msg, viewer: String): JSONObject {
    val o = JSONObject()
        .put("id", m.id)
        .put("ownerEmail", m.ownerEmail)
        .put("ownerUsername", usernameOf(m.ownerEmail))
        .put("messageType", m.type)
        .put("text", m.text)
        .put("createdAt", iso(m.createdAt))
        .put("edited", m.edited)
    if (m.editedAt > 0) o.put("editedAt", iso(m.editedAt))
    if (m.attachmentUrl.isNotBlank()) o.put("attachmentUrl", m.attachmentUrl)
    if (m.attachmentType.isNotBlank()) o.put("attachmentType", m.attachmentType)
    val meta = JSONObject(m.meta?.toString() ?: "{}")
    if (m.voiceDurationMs > 0) meta.put("voiceDurationMs", m.voiceDurationMs)
    if (m.clientLocalId.isNotBlank()) meta.put("clientLocalId", m.clientLocalId)
    o.put("meta", meta)
    if (m.replyToMessageId.isNotBlank()) {
        o.put("replyToMessageId", m.replyToMessageId)
            .put("replySenderEmail", m.replySenderEmail)
            .put("replyTextContent", m.replyText)
            .put("replyMessageType", m.replyType)
        if (m.replyAttachmentUrl.isNotBlank()) o.put("replyAttachmentUrl", m.replyAttachmentUrl)
    }
    if (m.forwardFromMessageId.isNotBlank()) o.put("forwardFromMessageId", m.forwardFromMessageId)
    if (m.clientLocalId.isNotBlank()) o.put("clientLocalId", m.clientLocalId)
    val reactions = JSONObject()
    m.reactions.forEach { (email, reaction) -> reactions.put(email, reaction) }
    o.put("reactions", reactions)
    m.reactions.values.lastOrNull()?.let { o.put("reaction", it) }
    o.put("myReaction", m.reactions[viewer] ?: JSONObject.NULL)
    val favorites = JSONObject()
    m.favorites.forEach { favorites.put(it, true) }
    o.put("favorites", favorites)
    if (m.type == "poll") {
        val votes = JSONObject()
        m.pollVotes.forEach { (index, voters) ->
            val who = JSONObject()
            voters.forEach { who.put(it, true) }
            votes.put(index.toString(), who)
        }
        o.put("pollQuestion", m.pollQuestion)
            .put("pollOptions", jsonArray(m.pollOptions))
            .put("pollVotes", votes)
            .put("pollClosed", m.pollClosed)
    }
    return o
}

/** How a direct chat or a group answers the questions that the shared message routes ask. */
internal abstract class ConversationKind(val s: Store) {
    abstract val prefix: String
    abstract fun find(id: String): Conversation
    abstract fun requireAccess(c: Conversation, email: String)
    abstract fun checkSend(c: Conversation, email: String, type: String, text: String, forwarded: Boolean)
    abstract fun canManageMessages(c: Conversation, email: String): Boolean
    abstract fun checkPin(c: Conversation, email: String)
    abstract fun checkReact(c: Conversation, email: String)
    abstract fun messageJson(c: Conversation, m: Msg, viewer: String): JSONObject
    abstract fun typingReply(c: Conversation, viewer: String): JSONObject

    fun typingJson(c: Conversation, email: String): JSONObject {
        val st = c.typing[email]
        val active = st != null && st.isTyping && s.clockNow() - st.updatedAt < Store.TYPING_TTL_MS
        return JSONObject()
            .put("userEmail", email)
            .put("username", s.usernameOf(email))
            .put("isTyping", active)
            .put("updatedAt", isoOrNull(st?.updatedAt) ?: JSONObject.NULL)
    }
}

/** Message, pin, typing, read and per-user routes under a prefix (/api/chats or /api/groups). */
internal class MessageRoutes(private val s: Store, private val kind: ConversationKind) {

    fun register(r: Router) {
        val p = kind.prefix
        r.get("$p/{id}/messages", ::list)
        r.post("$p/{id}/messages/send", ::send)
        r.post("$p/{id}/messages/{mid}/delete", ::delete)
        r.post("$p/{id}/messages/{mid}/edit", ::edit)
        r.post("$p/{id}/messages/{mid}/poll-vote", ::pollVote)
        r.post("$p/{id}/messages/{mid}/poll-edit", ::pollEdit)
        r.post("$p/{id}/messages/{mid}/poll-close", ::pollClose)
        r.post("$p/{id}/messages/{mid}/reaction", ::setReaction)
        r.delete("$p/{id}/messages/{mid}/reaction", ::clearReaction)
        r.post("$p/{id}/messages/{mid}/favorite", ::favorite)
        r.get("$p/{id}/pins", ::pins)
        r.delete("$p/{id}/pins", ::clearPins)
        r.post("$p/{id}/pins/{mid}", ::pin)
        r.delete("$p/{id}/pins/{mid}", ::unpin)
        r.post("$p/{id}/typing", ::setTyping)
        r.get("$p/{id}/typing", ::getTyping)
        r.post("$p/{id}/read", ::read)
        r.post("$p/{id}/clear", ::clear)
        r.post("$p/{id}/archive") { req -> flag(req, "isArchived") { c, email, on -> toggle(c.archivedBy, email, on) } }
        r.post("$p/{id}/pin") { req -> flag(req, "isPinned") { c, email, on -> toggle(c.pinnedBy, email, on) } }
    }

    private fun toggle(set: MutableSet<String>, email: String, on: Boolean) {
        if (on) set.add(email) else set.remove(email)
    }

    private fun open(req: Req, email: String): Conversation {
        val c = kind.find(req.p("id"))
        kind.requireAccess(c, need(email, "userEmail"))
        return c
    }

    private fun list(req: Req): Res {
        val email = req.qEmail("userEmail")
        val c = open(req, email)
        val limit = req.qInt("limit", 100).coerceIn(1, 1000)
        val latestFirst = req.q("latestFirst") == "1" || req.q("latestFirst").equals("true", ignoreCase = true)
        var msgs = c.visibleTo(email).takeLast(limit)
        if (latestFirst) msgs = msgs.reversed()
        return okRes { put("items", jsonArray(msgs.map { kind.messageJson(c, it, email) })) }
    }

    /** A message the user can see in any of their chats or groups (for forwarding). */
    private fun findForwardSource(email: String, id: String): Msg? {
        val convs = s.directChats.values.filter { it.has(email) } + s.groups.values.filter { it.members.containsKey(email) }
        for (c in convs) c.visibleTo(email).firstOrNull { it.id == id }?.let { return it }
        return null
    }

    private fun send(req: Req): Res {
        val email = need(req.bEmail("senderEmail"), "senderEmail")
        val c = open(req, email)
        s.account(email)
        s.accountBans[email]?.let {
            throw ApiError(403, "account banned", JSONObject().put("actionType", "ban").put("reason", it.reason))
        }
        var type = req.b("messageType").ifBlank { req.b("message_type") }.ifBlank { "text" }.lowercase()
        if (type !in MESSAGE_TYPES) throw ApiError(400, "unsupported messageType: $type")
        var text = req.b("text")
        var attachmentUrl = req.b("attachmentUrl").ifBlank { req.b("attachment_url") }
        var attachmentType = req.b("attachmentType").ifBlank { req.b("attachment_type") }
        val meta = req.body.optJSONObject("meta")
        var voiceMs = meta?.optLong("voiceDurationMs", meta.optLong("voiceDuration", 0L)) ?: 0L
        val clientLocalId = req.b("clientLocalId").ifBlank {
            meta?.optString("clientLocalId").orEmpty().ifBlank { meta?.optString("localId").orEmpty() }
        }
        var pollQuestion = ""
        var pollOptions = emptyList<String>()
        if (type == "poll") {
            pollQuestion = req.b("pollQuestion").ifBlank { text }
            val arr = req.body.optJSONArray("pollOptions")
            pollOptions = (0 until (arr?.length() ?: 0)).map { arr!!.optString(it).trim() }.filter { it.isNotBlank() }
        }

        val forwardId = req.b("forwardFromMessageId")
        if (forwardId.isNotBlank()) {
            val source = findForwardSource(email, forwardId) ?: throw ApiError(404, "forwarded message not found")
            if (text.isBlank() && attachmentUrl.isBlank() && pollQuestion.isBlank()) {
                type = source.type
                text = source.text
                attachmentUrl = source.attachmentUrl
                attachmentType = source.attachmentType
                voiceMs = source.voiceDurationMs
                pollQuestion = source.pollQuestion
                pollOptions = source.pollOptions
            }
        }

        when {
            type == "text" && text.isBlank() -> throw ApiError(400, "message is blank")
            type in MEDIA_TYPES && attachmentUrl.isBlank() -> throw ApiError(400, "attachmentUrl required")
            type == "poll" && (pollQuestion.isBlank() || pollOptions.size !in 2..10) ->
                throw ApiError(400, "a poll needs a question and 2 to 10 options")
            text.length > MAX_TEXT -> throw ApiError(400, "message too long")
        }

        val replyId = req.b("replyToMessageId")
        val replyTarget = if (replyId.isNotBlank()) {
            c.visibleTo(email).firstOrNull { it.id == replyId } ?: throw ApiError(404, "reply target not found")
        } else {
            null
        }

        kind.checkSend(c, email, type, text, forwardId.isNotBlank())
        s.moderate(email, listOf(text, pollQuestion) + pollOptions)

        val m = Msg(s.newId("msg"), c.id, email, type, if (type == "poll") text.ifBlank { pollQuestion } else text, s.now())
        m.attachmentUrl = attachmentUrl
        m.attachmentType = attachmentType
        m.voiceDurationMs = voiceMs
        m.meta = meta
        m.clientLocalId = clientLocalId
        m.forwardFromMessageId = forwardId
        m.pollQuestion = pollQuestion
        m.pollOptions = pollOptions
        if (replyTarget != null) {
            m.replyToMessageId = replyTarget.id
            m.replySenderEmail = replyTarget.ownerEmail
            m.replyText = previewText(replyTarget)
            m.replyAttachmentUrl = replyTarget.attachmentUrl
            m.replyType = replyTarget.type
        }
        c.messages.add(m)
        c.lastActivityAt = m.createdAt
        c.lastReadAt[email] = m.createdAt
        c.typing.remove(email)
        if (c is DirectChat) c.everHadMessages = true
        return okRes { put("item", kind.messageJson(c, m, email)) }
    }

    private class Target(val c: Conversation, val m: Msg, val email: String)

    private fun target(req: Req, email: String): Target {
        val c = open(req, email)
        val m = c.message(req.p("mid"))
        return Target(c, m, email)
    }

    private fun itemRes(t: Target): Res = okRes { put("item", kind.messageJson(t.c, t.m, t.email)) }

    private fun delete(req: Req): Res {
        val t = target(req, req.bEmail("senderEmail"))
        if (t.m.ownerEmail != t.email && !kind.canManageMessages(t.c, t.email)) {
            throw ApiError(403, "only the author can delete this message")
        }
        t.c.messages.remove(t.m)
        t.c.pins.remove(t.m.id)
        return okRes { put("deleted", t.m.id) }
    }

    private fun edit(req: Req): Res {
        val t = target(req, req.bEmail("senderEmail"))
        if (t.m.ownerEmail != t.email) throw ApiError(403, "only the author can edit this message")
        if (t.m.type == "poll") throw ApiError(400, "use poll-edit for polls")
        val text = need(req.b("text"), "text")
        if (text.length > MAX_TEXT) throw ApiError(400, "message too long")
        s.moderate(t.email, listOf(text))
        t.m.text = text
        t.m.edited = true
        t.m.editedAt = s.now()
        return itemRes(t)
    }

    private fun poll(t: Target): Msg {
        if (t.m.type != "poll") throw ApiError(400, "message is not a poll")
        return t.m
    }

    private fun pollVote(req: Req): Res {
        val t = target(req, req.bEmail("senderEmail"))
        val m = poll(t)
        if (m.pollClosed) throw ApiError(409, "poll is closed")
        val index = req.body.optInt("optionIndex", -1)
        if (index !in m.pollOptions.indices) throw ApiError(400, "optionIndex out of range")
        m.pollVotes.values.forEach { it.remove(t.email) }
        m.pollVotes.getOrPut(index) { LinkedHashSet() }.add(t.email)
        m.pollVotes.entries.removeIf { it.value.isEmpty() }
        return itemRes(t)
    }

    private fun pollEdit(req: Req): Res {
        val t = target(req, req.bEmail("senderEmail"))
        val m = poll(t)
        if (m.ownerEmail != t.email) throw ApiError(403, "only the author can edit this poll")
        if (m.pollClosed) throw ApiError(409, "poll is closed")
        val question = need(req.b("pollQuestion"), "pollQuestion")
        val arr = req.body.optJSONArray("pollOptions")
        val options = (0 until (arr?.length() ?: 0)).map { arr!!.optString(it).trim() }.filter { it.isNotBlank() }
        if (options.size !in 2..10) throw ApiError(400, "a poll needs 2 to 10 options")
        s.moderate(t.email, listOf(question) + options)
        val oldOptions = m.pollOptions
        val kept = LinkedHashMap<Int, LinkedHashSet<String>>()
        m.pollVotes.forEach { (oldIndex, voters) ->
            val newIndex = options.indexOf(oldOptions.getOrNull(oldIndex))
            if (newIndex >= 0) kept[newIndex] = voters
        }
        m.pollVotes.clear()
        m.pollVotes.putAll(kept)
        if (m.text.isBlank() || m.text == m.pollQuestion) m.text = question
        m.pollQuestion = question
        m.pollOptions = options
        m.edited = true
        m.editedAt = s.now()
        return itemRes(t)
    }

    private fun pollClose(req: Req): Res {
        val t = target(req, req.bEmail("senderEmail"))
        val m = poll(t)
        if (m.ownerEmail != t.email && !kind.canManageMessages(t.c, t.email)) {
            throw ApiError(403, "only the author can close this poll")
        }
        m.pollClosed = true
        return itemRes(t)
    }

    private fun setReaction(req: Req): Res {
        val t = target(req, req.bEmail("senderEmail"))
        val reaction = need(req.b("reaction"), "reaction")
        if (reaction.length > 32) throw ApiError(400, "reaction too long")
        kind.checkReact(t.c, t.email)
        t.m.reactions.remove(t.email)
        t.m.reactions[t.email] = reaction
        return itemRes(t)
    }

    private fun clearReaction(req: Req): Res {
        val t = target(req, req.qEmail("senderEmail"))
        t.m.reactions.remove(t.email)
        return itemRes(t)
    }

    private fun favorite(req: Req): Res {
        val t = target(req, req.bEmail("senderEmail"))
        if (req.bBool("value", true)) t.m.favorites.add(t.email) else t.m.favorites.remove(t.email)
        return itemRes(t)
    }

    private fun pins(req: Req): Res {
        val email = req.qEmail("userEmail")
        val c = open(req, email)
        val visible = c.visibleTo(email).associateBy { it.id }
        val items = c.pins.values.sortedByDescending { it.pinnedAt }.mapNotNull { pin ->
            val m = visible[pin.messageId] ?: return@mapNotNull null
            JSONObject()
                .put("id", m.id)
                .put("messageId", m.id)
                .put("text", previewText(m))
                .put("messageType", m.type)
                .put("ownerEmail", m.ownerEmail)
                .put("ownerName", s.usernameOf(m.ownerEmail))
                .put("pinnedAt", iso(pin.pinnedAt))
                .put("pinnedBy", pin.pinnedBy)
        }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun pin(req: Req): Res {
        val t = target(req, req.bEmail("senderEmail"))
        kind.checkPin(t.c, t.email)
        if (!t.c.pins.containsKey(t.m.id)) t.c.pins[t.m.id] = Pin(t.m.id, t.email, s.now())
        return okRes { put("pinned", t.m.id) }
    }

    private fun unpin(req: Req): Res {
        val email = req.qEmail("senderEmail")
        val c = open(req, email)
        kind.checkPin(c, email)
        val removed = c.pins.remove(req.p("mid")) != null
        return okRes { put("removed", removed) }
    }

    private fun clearPins(req: Req): Res {
        val email = req.qEmail("senderEmail")
        val c = open(req, email)
        kind.checkPin(c, email)
        val count = c.pins.size
        c.pins.clear()
        return okRes { put("removed", count) }
    }

    private fun setTyping(req: Req): Res {
        val email = req.bEmail("senderEmail")
        val c = open(req, email)
        c.typing[email] = TypingState(req.bBool("isTyping", false), s.now())
        return okRes { put("item", kind.typingJson(c, email)) }
    }

    private fun getTyping(req: Req): Res {
        val email = req.qEmail("userEmail")
        val c = open(req, email)
        return jsonRes(kind.typingReply(c, email))
    }

    private fun read(req: Req): Res {
        val email = req.bEmail("senderEmail").ifBlank { req.bEmail("userEmail") }
        val c = open(req, email)
        val at = s.now()
        c.lastReadAt[email] = at
        return okRes { put("lastReadAt", iso(at)); put("unreadCount", 0) }
    }

    private fun clear(req: Req): Res {
        val email = req.bEmail("senderEmail").ifBlank { req.bEmail("userEmail") }
        val c = open(req, email)
        val at = s.now()
        c.clearedAt[email] = at
        c.lastReadAt[email] = at
        return okRes { put("clearedAt", iso(at)) }
    }

    private fun flag(req: Req, key: String, apply: (Conversation, String, Boolean) -> Unit): Res {
        val email = req.bEmail("userEmail")
        val c = open(req, email)
        val on = req.bBool(key, true)
        apply(c, email, on)
        return okRes { put(key, on) }
    }
}

// ---------------------------------------------------------------- direct chats

internal class DirectKind(s: Store) : ConversationKind(s) {
    override val prefix = "/api/chats"

    override fun find(id: String): Conversation = s.directChats[id] ?: throw ApiError(404, "chat not found")

    override fun requireAccess(c: Conversation, email: String) {
        if (!(c as DirectChat).has(email)) throw ApiError(404, "chat not found")
    }

    override fun checkSend(c: Conversation, email: String, type: String, text: String, forwarded: Boolean) {
        val peer = (c as DirectChat).peerOf(email)
        if (!s.accounts.containsKey(peer)) throw ApiError(404, "user not found")
    }

    override fun canManageMessages(c: Conversation, email: String) = false

    override fun checkPin(c: Conversation, email: String) {}

    override fun checkReact(c: Conversation, email: String) {}

    override fun messageJson(c: Conversation, m: Msg, viewer: String): JSONObject {
        val chat = c as DirectChat
        val peerRead = chat.lastReadAt[chat.peerOf(viewer)]
        return s.messageJson(m, viewer)
            .put("chatId", chat.id)
            .put("peerLastReadAt", isoOrNull(peerRead) ?: JSONObject.NULL)
            .put("isRead", peerRead != null && peerRead >= m.createdAt)
    }

    override fun typingReply(c: Conversation, viewer: String): JSONObject =
        ok().put("item", typingJson(c, (c as DirectChat).peerOf(viewer)))
}

internal class ChatRoutes(private val s: Store) {
    private val kind = DirectKind(s)

    fun register(r: Router) {
        r.post("/api/chats/direct/get-or-create", ::getOrCreate)
        r.get("/api/chats/list", ::list)
        MessageRoutes(s, kind).register(r)
    }

    private fun getOrCreate(req: Req): Res {
        val me = need(req.bEmail("userEmail"), "userEmail")
        val peer = need(req.bEmail("peerEmail"), "peerEmail")
        if (me == peer) throw ApiError(400, "cannot open a chat with yourself")
        s.account(me)
        s.account(peer)
        val existing = s.directChats.values.firstOrNull { it.has(me) && it.has(peer) }
        val chat = existing ?: DirectChat(s.newId("chat"), me, peer, s.now()).also { s.directChats[it.id] = it }
        val chatJson = JSONObject().put("id", chat.id).put("peerEmail", peer).put("createdAt", iso(chat.createdAt))
        return okRes {
            put("chat", chatJson)
            put("chatId", chat.id)
            put("created", existing == null)
        }
    }

    private fun list(req: Req): Res {
        val me = need(req.qEmail("userEmail"), "userEmail")
        val chats = s.directChats.values.filter { it.has(me) && it.everHadMessages }
        val items = chats.map { chat ->
            val peer = chat.peerOf(me)
            val last = chat.visibleTo(me).lastOrNull()
            val o = JSONObject()
                .put("id", chat.id)
                .put("chatId", chat.id)
                .put("peerEmail", peer)
                .put("peerUsername", s.usernameOf(peer))
                .put("peerProfileImage", s.accounts[peer]?.profileImage.orEmpty())
                .put("peerIsOnline", s.presenceJson(peer).getBoolean("isOnline"))
                .put("isArchived", chat.archivedBy.contains(me))
                .put("isPinned", chat.pinnedBy.contains(me))
                .put("unreadCount", chat.unreadFor(me))
                .put("lastMessageText", last?.let { previewText(it) } ?: "")
                .put("lastMessageType", last?.type ?: "text")
                .put("lastMessageSenderEmail", last?.ownerEmail ?: "")
                .put("lastMessageCreatedAt", isoOrNull(last?.createdAt) ?: JSONObject.NULL)
                .put("updatedAt", iso(chat.lastActivityAt))
                .put("createdAt", iso(chat.createdAt))
            Triple(chat, last, o)
        }.sortedWith(
            compareByDescending<Triple<DirectChat, Msg?, JSONObject>> { it.first.pinnedBy.contains(me) }
                .thenByDescending { it.second?.createdAt ?: it.first.lastActivityAt }
        ).map { it.third }
        return okRes { put("items", jsonArray(items)) }
    }
}
