// Stand-in for the VibeChat backend (not the real server): groups, members, roles, invites and moderation.
package stubs.backend

import org.json.JSONObject

internal val ROLE_FLAGS = listOf(
    "canWrite", "canMedia", "canPin", "canMentionAll", "canForward", "canReact", "canLinks", "canPolls", "canMentions"
)

/** The roles that the app seeds for a new group (GroupRolesActivity.seedDefaultRoles). */
private fun defaultRoles(): List<Role> {
    fun role(id: String, name: String, vararg on: String) =
        Role(id, name, LinkedHashMap(ROLE_FLAGS.associateWith { it in on }))
    return listOf(
        role("member", "Member", "canWrite", "canMedia", "canForward", "canReact", "canLinks", "canPolls", "canMentions"),
        role("moderator", "Moderator", *ROLE_FLAGS.toTypedArray()),
        role("readonly", "Read only")
    )
}

/** Takes a member out of a group; the owner's place goes to an admin or the oldest member, an empty group ends. */
internal fun Store.removeGroupMember(g: Group, email: String) {
    g.members.remove(email)
    g.archivedBy.remove(email)
    g.pinnedBy.remove(email)
    g.typing.remove(email)
    if (g.ownerEmail == email) {
        val heir = g.members.values.firstOrNull { it.role == "admin" } ?: g.members.values.minByOrNull { it.joinedAt }
        if (heir == null) {
            groups.remove(g.id)
            groupInvites.removeIf { it.groupId == g.id }
        } else {
            heir.role = "owner"
            g.ownerEmail = heir.email
        }
    }
}

internal class GroupKind(s: Store) : ConversationKind(s) {
    override val prefix = "/api/groups"

    override fun find(id: String): Conversation = s.groups[id] ?: throw ApiError(404, "group not found")

    override fun requireAccess(c: Conversation, email: String) {
        if (!(c as Group).members.containsKey(email)) throw ApiError(403, "not a member of this group")
    }

    fun allowed(g: Group, email: String, flag: String): Boolean {
        if (g.isManager(email)) return true
        val member = g.members[email] ?: return false
        val role = g.roles[member.roleId] ?: g.roles["member"] ?: return true
        return role.flags[flag] == true
    }

    private fun requireFlag(g: Group, email: String, flag: String) {
        if (!allowed(g, email, flag)) throw ApiError(403, "your role in this group does not allow this ($flag)")
    }

    override fun checkSend(c: Conversation, email: String, type: String, text: String, forwarded: Boolean) {
        val g = c as Group
        val member = g.members.getValue(email)
        if (member.muteUntil > s.clockNow()) throw ApiError(403, "you are muted in this group until ${iso(member.muteUntil)}")
        when (type) {
            "text" -> requireFlag(g, email, "canWrite")
            "poll" -> requireFlag(g, email, "canPolls")
            else -> requireFlag(g, email, "canMedia")
        }
        if (forwarded) requireFlag(g, email, "canForward")
        if (containsLink(text)) requireFlag(g, email, "canLinks")
    }

    override fun canManageMessages(c: Conversation, email: String) = (c as Group).isManager(email)

    override fun checkPin(c: Conversation, email: String) = requireFlag(c as Group, email, "canPin")

    override fun checkReact(c: Conversation, email: String) = requireFlag(c as Group, email, "canReact")

    override fun messageJson(c: Conversation, m: Msg, viewer: String): JSONObject =
        s.messageJson(m, viewer).put("groupId", c.id)

    override fun typingReply(c: Conversation, viewer: String): JSONObject {
        val items = (c as Group).members.keys
            .filter { it != viewer }
            .map { typingJson(c, it) }
            .filter { it.getBoolean("isTyping") }
        return ok().put("items", jsonArray(items))
    }
}

internal class GroupRoutes(private val s: Store) {
    private val kind = GroupKind(s)

    fun register(r: Router) {
        r.get("/api/groups/list", ::list)
        r.post("/api/groups", ::create)
        r.post("/api/groups/{id}/settings", ::settings)
        r.post("/api/groups/{id}/leave", ::leave)
        r.post("/api/groups/{id}/delete", ::deleteGroup)
        r.get("/api/groups/{id}/members", ::members)
        r.post("/api/groups/{id}/invite-links", ::createLink)
        r.post("/api/groups/join-by-link", ::joinByLink)
        r.get("/api/groups/invites", ::myInvites)
        r.post("/api/groups/{id}/invites", ::invite)
        r.post("/api/groups/invites/{inviteId}/accept") { req -> answerInvite(req, true) }
        r.post("/api/groups/invites/{inviteId}/decline") { req -> answerInvite(req, false) }
        r.post("/api/groups/{id}/members/{email}/admin", ::setAdmin)
        for (action in listOf("kick", "ban", "mute", "unmute")) {
            r.post("/api/groups/{id}/members/{email}/$action") { req -> moderate(req, action) }
        }
        r.get("/api/groups/{id}/mod-logs", ::modLogs)
        r.get("/api/groups/{id}/roles", ::roles)
        r.post("/api/groups/{id}/roles", ::saveRole)
        r.post("/api/groups/{id}/member-roles", ::assignRole)
        MessageRoutes(s, kind).register(r)
    }

    private fun group(req: Req): Group = kind.find(req.p("id")) as Group

    private fun member(req: Req, email: String): Group {
        val g = group(req)
        kind.requireAccess(g, need(email, "userEmail"))
        return g
    }

    private fun manager(req: Req, email: String): Group {
        val g = member(req, email)
        if (!g.isManager(email)) throw ApiError(403, "only the group owner or an admin can do this")
        return g
    }

    private fun log(g: Group, actor: String, target: String, action: String, reason: String = "") {
        g.modLogs.add(ModLog(s.newId("log"), actor, target, action, reason, s.now()))
    }

    fun groupJson(g: Group, viewer: String): JSONObject {
        val last = g.visibleTo(viewer).lastOrNull()
        return JSONObject()
            .put("id", g.id)
            .put("name", g.name)
            .put("description", g.description)
            .put("rules", g.rules)
            .put("avatarUrl", g.avatarUrl)
            .put("ownerEmail", g.ownerEmail)
            .put("memberCount", g.members.size)
            .put("myRole", g.members[viewer]?.role ?: JSONObject.NULL)
            .put("isArchived", g.archivedBy.contains(viewer))
            .put("isPinned", g.pinnedBy.contains(viewer))
            .put("createdAt", iso(g.createdAt))
            .put("updatedAt", iso(g.updatedAt))
            .put("lastActivityAt", iso(g.lastActivityAt))
            .put("lastMessageText", last?.let { previewText(it) } ?: "")
            .put("lastMessageType", last?.type ?: "text")
            .put("lastAttachmentUrl", last?.attachmentUrl ?: "")
            .put("lastMessageCreatedAt", isoOrNull(last?.createdAt) ?: JSONObject.NULL)
            .put("lastMessageSenderEmail", last?.ownerEmail ?: "")
            .put("lastMessageSenderUsername", last?.let { s.usernameOf(it.ownerEmail) } ?: "")
            .put("unreadCount", if (g.members.containsKey(viewer)) g.unreadFor(viewer) else 0)
    }

    private fun list(req: Req): Res {
        val me = need(req.qEmail("userEmail"), "userEmail")
        val items = s.groups.values
            .filter { it.members.containsKey(me) }
            .sortedWith(compareByDescending<Group> { it.pinnedBy.contains(me) }.thenByDescending { it.lastActivityAt })
            .map { groupJson(it, me) }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun create(req: Req): Res {
        val owner = need(req.bEmail("ownerEmail"), "ownerEmail")
        s.account(owner)
        val name = need(req.b("name"), "name")
        if (name.length > 100) throw ApiError(400, "name too long")
        val at = s.now()
        val g = Group(s.newId("grp"), name, owner, at)
        g.description = req.b("description")
        g.avatarUrl = req.b("avatarUrl")
        defaultRoles().forEach { g.roles[it.id] = it }
        g.members[owner] = Member(owner, "owner", "member", at)
        s.groups[g.id] = g
        log(g, owner, owner, "create")
        return okRes { put("item", groupJson(g, owner)) }
    }

    private fun settings(req: Req): Res {
        val me = req.bEmail("userEmail")
        val g = manager(req, me)
        if (req.bHas("name")) {
            val name = need(req.b("name"), "name")
            if (name.length > 100) throw ApiError(400, "name too long")
            g.name = name
        }
        if (req.bHas("description")) g.description = req.b("description")
        if (req.bHas("rules")) g.rules = req.b("rules")
        if (req.bHas("avatarUrl")) g.avatarUrl = req.b("avatarUrl")
        g.updatedAt = s.now()
        log(g, me, "", "settings")
        return okRes { put("item", groupJson(g, me)) }
    }

    private fun leave(req: Req): Res {
        val me = req.bEmail("userEmail")
        val g = member(req, me)
        log(g, me, me, "leave")
        s.removeGroupMember(g, me)
        return okRes { put("left", g.id) }
    }

    private fun deleteGroup(req: Req): Res {
        val me = req.bEmail("userEmail")
        val g = member(req, me)
        if (g.ownerEmail != me) throw ApiError(403, "only the group owner can delete the group")
        s.groups.remove(g.id)
        s.groupInvites.removeIf { it.groupId == g.id }
        return okRes { put("deleted", g.id) }
    }

    private fun memberJson(g: Group, m: Member): JSONObject {
        val account = s.accounts[m.email]
        val presence = s.presenceJson(m.email)
        return JSONObject()
            .put("email", m.email)
            .put("username", s.usernameOf(m.email))
            .put("profileImage", account?.profileImage.orEmpty())
            .put("role", m.role)
            .put("roleId", m.roleId)
            .put("roleName", g.roles[m.roleId]?.name ?: m.roleId)
            .put("joinedAt", iso(m.joinedAt))
            .put("muteUntil", if (m.muteUntil > s.clockNow()) iso(m.muteUntil) else JSONObject.NULL)
            .put("isOnline", presence.getBoolean("isOnline"))
            .put("status", presence.getString("status"))
            .put("lastSeen", presence.get("lastSeen"))
    }

    private fun members(req: Req): Res {
        val g = member(req, req.qEmail("userEmail"))
        val rank = mapOf("owner" to 0, "admin" to 1)
        val items = g.members.values
            .sortedWith(compareBy<Member>({ rank[it.role] ?: 2 }, { it.joinedAt }))
            .map { memberJson(g, it) }
        return okRes { put("items", jsonArray(items)) }
    }

    // ------------------------------------------------------------ invites

    private fun linkJson(g: Group, link: InviteLink): JSONObject =
        JSONObject()
            .put("token", link.token)
            .put("link", "vibechat://group-invite?groupId=${g.id}&token=${link.token}")
            .put("groupId", g.id)
            .put("createdAt", iso(link.createdAt))
            .put("expiresAt", isoOrNull(link.expiresAt) ?: JSONObject.NULL)
            .put("maxUses", link.maxUses)
            .put("usedCount", link.usedCount)

    private fun createLink(req: Req): Res {
        val me = req.bEmail("actorEmail")
        val g = manager(req, me)
        val durationMs = req.bLong("durationMs", 0L)
        val maxUses = req.bLong("maxUses", 0L).toInt()
        if (durationMs < 0 || maxUses < 0) throw ApiError(400, "durationMs and maxUses must not be negative")
        val at = s.now()
        val link = InviteLink(s.hex(12), g.id, me, at, if (durationMs > 0) at + durationMs else 0L, maxUses)
        g.inviteLinks[link.token] = link
        log(g, me, "", "invite_link")
        return okRes { put("item", linkJson(g, link)) }
    }

    private fun addMember(g: Group, email: String) {
        g.members[email] = Member(email, "member", "member", s.now())
    }

    private fun joinByLink(req: Req): Res {
        val me = need(req.bEmail("actorEmail"), "actorEmail")
        s.account(me)
        val g = s.groups[need(req.b("groupId"), "groupId")] ?: throw ApiError(404, "group not found")
        val link = g.inviteLinks[need(req.b("token"), "token")] ?: throw ApiError(404, "invite link not found")
        if (g.members.containsKey(me)) return okRes { put("alreadyMember", true); put("item", groupJson(g, me)) }
        if (link.expiresAt in 1..s.clockNow()) throw ApiError(410, "invite link expired")
        if (link.maxUses > 0 && link.usedCount >= link.maxUses) throw ApiError(410, "invite link has no uses left")
        if (g.banned.containsKey(me)) throw ApiError(403, "you are banned from this group")
        addMember(g, me)
        link.usedCount++
        log(g, me, me, "join_link")
        return okRes { put("alreadyMember", false); put("item", groupJson(g, me)) }
    }

    private fun inviteJson(inv: GroupInvite): JSONObject =
        JSONObject()
            .put("id", inv.id)
            .put("groupId", inv.groupId)
            .put("groupName", s.groups[inv.groupId]?.name ?: "")
            .put("inviterEmail", inv.inviterEmail)
            .put("inviterName", s.usernameOf(inv.inviterEmail))
            .put("targetEmail", inv.targetEmail)
            .put("createdAt", iso(inv.createdAt))

    private fun myInvites(req: Req): Res {
        val me = need(req.qEmail("userEmail"), "userEmail")
        val items = s.groupInvites.filter { it.targetEmail == me && s.groups.containsKey(it.groupId) }.map { inviteJson(it) }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun invite(req: Req): Res {
        val me = req.bEmail("actorEmail")
        val g = member(req, me)
        val target = need(req.b("target"), "target")
        val account = s.accounts[normEmail(target)]
            ?: s.accounts.values.firstOrNull { it.username.equals(target.removePrefix("@"), ignoreCase = true) }
            ?: throw ApiError(404, "user not found")
        if (g.members.containsKey(account.email)) throw ApiError(409, "user is already a member")
        if (g.banned.containsKey(account.email)) throw ApiError(403, "user is banned from this group")
        val existing = s.groupInvites.firstOrNull { it.groupId == g.id && it.targetEmail == account.email }
        val inv = existing ?: GroupInvite(s.newId("inv"), g.id, me, account.email, s.now()).also { s.groupInvites.add(it) }
        if (existing == null) log(g, me, account.email, "invite")
        return okRes { put("item", inviteJson(inv)) }
    }

    private fun answerInvite(req: Req, accept: Boolean): Res {
        val me = need(req.bEmail("actorEmail"), "actorEmail")
        val inv = s.groupInvites.firstOrNull { it.id == req.p("inviteId") } ?: throw ApiError(404, "invite not found")
        if (inv.targetEmail != me) throw ApiError(403, "this invite is for another user")
        s.groupInvites.remove(inv)
        if (!accept) return okRes { put("declined", inv.id) }
        val g = s.groups[inv.groupId] ?: throw ApiError(404, "group not found")
        if (g.banned.containsKey(me)) throw ApiError(403, "you are banned from this group")
        if (!g.members.containsKey(me)) {
            addMember(g, me)
            log(g, me, me, "join_invite")
        }
        return okRes { put("item", groupJson(g, me)) }
    }

    // ------------------------------------------------------------ member moderation

    private fun setAdmin(req: Req): Res {
        val me = req.bEmail("actorEmail")
        val g = member(req, me)
        if (g.ownerEmail != me) throw ApiError(403, "only the group owner can change admins")
        val target = g.members[normEmail(req.p("email"))] ?: throw ApiError(404, "member not found")
        if (target.role == "owner") throw ApiError(400, "the owner is always an admin")
        val isAdmin = req.bBool("isAdmin", true)
        target.role = if (isAdmin) "admin" else "member"
        log(g, me, target.email, if (isAdmin) "make_admin" else "remove_admin")
        return okRes { put("item", memberJson(g, target)) }
    }

    private fun moderate(req: Req, action: String): Res {
        val me = req.bEmail("actorEmail")
        val g = manager(req, me)
        val targetEmail = normEmail(req.p("email"))
        if (targetEmail == me) throw ApiError(400, "you cannot $action yourself")
        val target = g.members[targetEmail]
        if (target == null && action != "ban") throw ApiError(404, "member not found")
        if (target?.role == "owner") throw ApiError(403, "the owner cannot be moderated")
        if (target?.role == "admin" && g.ownerEmail != me) throw ApiError(403, "only the owner can moderate an admin")
        // A mute's log entry carries its length in minutes (the app's mod log reads it so)
        val reason = if (action == "mute") req.bLong("durationMinutes", 60L).toString() else req.b("reason")
        when (action) {
            "kick" -> s.removeGroupMember(g, targetEmail)
            "ban" -> {
                s.account(targetEmail)
                if (target != null) s.removeGroupMember(g, targetEmail)
                g.banned[targetEmail] = reason
                s.groupInvites.removeIf { it.groupId == g.id && it.targetEmail == targetEmail }
            }
            "mute" -> {
                val minutes = req.bLong("durationMinutes", 60L)
                if (minutes <= 0) throw ApiError(400, "durationMinutes must be positive")
                target!!.muteUntil = s.now() + minutes * 60_000L
            }
            "unmute" -> target!!.muteUntil = 0L
        }
        log(g, me, targetEmail, action, reason)
        return okRes { put("action", action); put("targetEmail", targetEmail) }
    }

    private fun modLogs(req: Req): Res {
        val g = member(req, req.qEmail("userEmail"))
        val items = g.modLogs.asReversed().map {
            JSONObject()
                .put("id", it.id)
                .put("actorEmail", it.actorEmail)
                .put("actorUsername", s.usernameOf(it.actorEmail))
                .put("targetEmail", it.targetEmail)
                .put("action", it.action)
                .put("reason", it.reason.ifBlank { null } ?: JSONObject.NULL)
                .put("createdAt", iso(it.createdAt))
        }
        return okRes { put("items", jsonArray(items)) }
    }

    // ------------------------------------------------------------ roles

    private fun roleJson(role: Role): JSONObject {
        val o = JSONObject().put("id", role.id).put("name", role.name)
        ROLE_FLAGS.forEach { o.put(it, role.flags[it] == true) }
        return o
    }

    private fun roles(req: Req): Res {
        val me = req.qEmail("userEmail")
        val g = member(req, me)
        return okRes {
            put("canEdit", g.isManager(me))
            put("items", jsonArray(g.roles.values.map { roleJson(it) }))
        }
    }

    private fun saveRole(req: Req): Res {
        val me = req.bEmail("actorEmail")
        val g = manager(req, me)
        val roleId = req.b("roleId").ifBlank { s.newId("role") }
        val existing = g.roles[roleId]
        val name = req.b("name").ifBlank { existing?.name ?: throw ApiError(400, "name required") }
        val role = existing ?: Role(roleId, name, LinkedHashMap(ROLE_FLAGS.associateWith { false })).also { g.roles[roleId] = it }
        role.name = name
        ROLE_FLAGS.forEach { flag -> if (req.bHas(flag)) role.flags[flag] = req.bBool(flag, false) }
        log(g, me, "", if (existing == null) "role_create" else "role_update", name)
        return okRes { put("item", roleJson(role)) }
    }

    private fun assignRole(req: Req): Res {
        val me = req.bEmail("actorEmail")
        val g = manager(req, me)
        val target = g.members[need(req.bEmail("memberEmail"), "memberEmail")] ?: throw ApiError(404, "member not found")
        val role = g.roles[need(req.b("roleId"), "roleId")] ?: throw ApiError(404, "role not found")
        target.roleId = role.id
        log(g, me, target.email, "role_assign", role.name)
        return okRes { put("item", memberJson(g, target)) }
    }
}
