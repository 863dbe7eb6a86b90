// Stand-in for the VibeChat backend (not the real server): admin lists and actions, support chat, devices, pushes, log reports.
package stubs.backend

import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

/**
 * Maps admin, support, device, push, moderation, log-report and recovery URLs on a Router to
 * handlers that read query, body and path values from Req, read and change the in-memory Store
 * held in s, and answer through okRes or by throwing ApiError with an HTTP status. Some handlers
 * first pass the caller's adminEmail to s.requireAdmin; most changes are then logged through
 * s.recordAction. registerPush ties an FCM token to one device and account, clearing it from any
 * other device, and sendPush stores each push in s.pushes, then hands its data to
 * FirebaseMessaging.deliver for every device currently signed in as the target.
 */
internal class AdminRoutes(private val s: Store) {

    fun register(r: Router) {
        // registration requests and accounts
        r.get("/api/admin/requests", ::requests)
        r.post("/api/admin/requests/{id}/approve") { req -> decideRequest(req, true) }
        r.post("/api/admin/requests/{id}/reject") { req -> decideRequest(req, false) }
        r.post("/api/admin/users/delete", ::deleteUser)
        // support chat
        r.get("/api/support/chat/list", ::supportList)
        r.post("/api/support/chat/send", ::supportSend)
        r.get("/api/admin/support/inbox", ::supportInbox)
        r.post("/api/admin/support/mark-read", ::supportMarkRead)
        // devices and pushes
        r.post("/api/devices/register-push", ::registerPush)
        r.get("/api/devices/ban-status", ::deviceBanStatus)
        r.get("/api/devices/push-tokens", ::pushTokens)
        r.post("/api/push/send", ::sendPush)
        r.get("/api/admin/devices", ::devices)
        r.post("/api/admin/devices/block") { req -> deviceAction(req, "block") }
        r.post("/api/admin/devices/unban") { req -> deviceAction(req, "unban") }
        r.post("/api/admin/devices/delete-history") { req -> deviceAction(req, "delete-history") }
        r.get("/api/admin/device-attempts", ::deviceAttempts)
        r.post("/api/admin/device-attempts/clear", ::clearDeviceAttempts)
        // moderation
        r.get("/api/admin/banned-words", ::bannedWords)
        r.post("/api/admin/banned-words", ::addBannedWord)
        r.post("/api/admin/banned-words/{id}/delete", ::deleteBannedWord)
        r.get("/api/admin/moderation-events", ::moderationEvents)
        r.post("/api/admin/moderation-events/{id}/delete", ::deleteModerationEvent)
        // history, status, logs
        r.get("/api/admin/action-history", ::actionHistory)
        r.get("/api/admin/server-status", ::serverStatus)
        r.post("/api/log-reports/submit", ::submitLogReport)
        r.get("/api/admin/log-reports", ::logReports)
        r.post("/api/admin/log-reports/{id}/archive") { req -> logReportAction(req, "archive") }
        r.post("/api/admin/log-reports/{id}/viewed") { req -> logReportAction(req, "viewed") }
        // password recovery
        r.get("/api/admin/password-recovery/requests", ::recoveryRequests)
        r.post("/api/admin/password-recovery/requests/{id}/approve") { req -> decideRecovery(req, true) }
        r.post("/api/admin/password-recovery/requests/{id}/reject") { req -> decideRecovery(req, false) }
    }

    private fun admin(email: String): String {
        s.requireAdmin(email)
        return email
    }

    private fun limitOf(req: Req): Int = req.qInt("limit", 100).coerceIn(1, 1000)

    private fun matches(q: String, vararg fields: String): Boolean =
        q.isBlank() || fields.any { it.contains(q, ignoreCase = true) }

    // ------------------------------------------------------------ registration requests

    private fun requestJson(r: RegistrationRequest): JSONObject =
        JSONObject()
            .put("id", r.id)
            .put("user_email", r.email)
            .put("username", r.username)
            .put("status", r.status)
            .put("reason", r.reply.ifBlank { null } ?: JSONObject.NULL)
            .put("created_at", iso(r.createdAt))
            .put("decided_at", isoOrNull(r.decidedAt) ?: JSONObject.NULL)
            .put("code", r.code ?: JSONObject.NULL)

    private fun requests(req: Req): Res {
        admin(req.qEmail("adminEmail"))
        return okRes { put("items", jsonArray(s.registrations.asReversed().map { requestJson(it) })) }
    }

    private fun decideRequest(req: Req, approve: Boolean): Res {
        val me = admin(req.bEmail("adminEmail"))
        val r = s.registrations.firstOrNull { it.id == req.p("id") } ?: throw ApiError(404, "request not found")
        if (r.status == "verified" || r.status == "completed") throw ApiError(409, "request already completed")
        val reply = req.b("reply")
        if (approve) {
            if (r.status != "approved") {
                r.status = "approved"
                r.code = s.digits(6)
                r.decidedAt = s.now()
            }
            r.reply = reply
            s.recordAction("request_approve", me, r.email, "Registration approved for ${r.email}", reply)
        } else {
            r.status = "rejected"
            r.code = null
            r.reply = reply
            r.decidedAt = s.now()
            s.recordAction("request_reject", me, r.email, "Registration rejected for ${r.email}", reply)
        }
        return okRes { put("item", requestJson(r)) }
    }

    private fun deleteUser(req: Req): Res {
        val me = admin(req.bEmail("adminEmail"))
        val target = need(req.bEmail("targetEmail"), "targetEmail")
        if (target == ADMIN_EMAIL) throw ApiError(400, "the admin account cannot be deleted")
        val known = s.accounts.containsKey(target) || s.registrations.any { it.email == target } || s.support.containsKey(target)
        if (!known) throw ApiError(404, "user not found")
        s.accounts.remove(target)
        s.registrations.removeIf { it.email == target }
        s.recoveries.removeIf { it.email == target }
        s.support.remove(target)
        s.presence.remove(target)
        s.directChats.values.removeIf { it.has(target) }
        s.groups.values.toList().filter { it.members.containsKey(target) }.forEach { s.removeGroupMember(it, target) }
        s.groupInvites.removeIf { it.targetEmail == target || it.inviterEmail == target }
        s.webSessions.removeIf { it.userEmail == target }
        s.devices.forEach { d ->
            d.linkedEmails.remove(target)
            if (d.currentEmail == target) {
                d.currentEmail = ""
                d.fcmToken = ""
            }
        }
        s.recordAction("user_delete", me, target, "Account $target deleted")
        return okRes { put("deleted", target) }
    }

    // ------------------------------------------------------------ support chat

    private fun supportList(req: Req): Res {
        val email = need(req.qEmail("email"), "email")
        val items = s.support[email]?.messages.orEmpty().map {
            JSONObject()
                .put("id", it.id)
                .put("sender", it.sender)
                .put("message", it.message)
                .put("topic", it.topic)
                .put("createdAt", iso(it.createdAt))
        }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun supportSend(req: Req): Res {
        val email = need(req.bEmail("email"), "email")
        if (!isValidEmail(email)) throw ApiError(400, "invalid email")
        val sender = req.b("sender").lowercase().ifBlank { "user" }
        if (sender != "user" && sender != "admin") throw ApiError(400, "sender must be user or admin")
        val message = need(req.b("message"), "message")
        if (message.length > MAX_TEXT) throw ApiError(400, "message too long")
        val metaReason = req.b("metaReason")
        if (sender == "user") s.moderate(email, listOf(message))
        val thread = s.support.getOrPut(email) { SupportThread(email) }
        val topic = req.b("topic").ifBlank { if (sender == "admin") thread.topic else "general" }
        val msg = SupportMessage(s.newId("sup"), sender, message, topic, metaReason, s.now())
        thread.messages.add(msg)
        if (sender == "user") {
            thread.topic = topic
            if (metaReason.isNotBlank()) thread.metaReason = metaReason
        } else {
            thread.adminReadAt = msg.createdAt
        }
        return okRes { put("item", JSONObject().put("id", msg.id).put("sender", sender).put("message", message).put("createdAt", iso(msg.createdAt))) }
    }

    private fun unreadOf(t: SupportThread): Int = t.messages.count { it.sender == "user" && it.createdAt > t.adminReadAt }

    private fun supportInbox(req: Req): Res {
        admin(req.qEmail("adminEmail"))
        val items = s.support.values
            .filter { it.messages.isNotEmpty() }
            .sortedByDescending { it.messages.last().createdAt }
            .map { t ->
                val last = t.messages.last()
                JSONObject()
                    .put("email", t.email)
                    .put("username", s.usernameOf(t.email))
                    .put("profileImage", s.accounts[t.email]?.profileImage.orEmpty())
                    .put("topic", t.topic)
                    .put("metaReason", t.metaReason.ifBlank { null } ?: JSONObject.NULL)
                    .put("lastMessage", last.message)
                    .put("lastSender", last.sender)
                    .put("lastCreatedAt", iso(last.createdAt))
                    .put("unreadCount", unreadOf(t))
            }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun supportMarkRead(req: Req): Res {
        admin(req.bEmail("adminEmail"))
        val target = need(req.bEmail("targetEmail"), "targetEmail")
        val thread = s.support[target] ?: throw ApiError(404, "support thread not found")
        thread.adminReadAt = s.now()
        return okRes { put("unreadCount", 0) }
    }

    // ------------------------------------------------------------ devices and pushes

    private fun findDevice(deviceToken: String, androidIdHash: String): Device? =
        (if (deviceToken.isNotBlank()) s.devices.firstOrNull { it.deviceToken == deviceToken } else null)
            ?: (if (androidIdHash.isNotBlank()) s.devices.firstOrNull { it.androidIdHash == androidIdHash } else null)

    private fun deviceFields(d: Device): JSONObject =
        JSONObject()
            .put("manufacturer", d.manufacturer)
            .put("model", d.model)
            .put("android_version", d.androidVersion)
            .put("sdk_int", d.sdkInt)
            .put("app_version", d.appVersion)
            .put("device_token", d.deviceToken)
            .put("android_id_hash", d.androidIdHash)

    private fun registerPush(req: Req): Res {
        val email = need(req.bEmail("userEmail"), "userEmail")
        val fcmToken = need(req.b("fcmToken"), "fcmToken")
        val deviceToken = req.b("deviceToken")
        val androidIdHash = req.b("androidIdHash")
        if (deviceToken.isBlank() && androidIdHash.isBlank()) throw ApiError(400, "deviceToken or androidIdHash required")
        s.account(email)
        val device = findDevice(deviceToken, androidIdHash) ?: Device(deviceToken, androidIdHash, s.now()).also { s.devices.add(it) }
        if (deviceToken.isNotBlank()) device.deviceToken = deviceToken
        if (androidIdHash.isNotBlank()) device.androidIdHash = androidIdHash
        device.manufacturer = req.b("manufacturer")
        device.model = req.b("model")
        device.androidVersion = req.b("androidVersion")
        device.sdkInt = req.bLong("sdkInt", 0L).toInt()
        device.appVersion = req.b("appVersion")
        device.updatedAt = s.now()
        s.deviceBlockReason(device.deviceToken, device.androidIdHash)?.let { reason ->
            s.deviceAttempts.add(DeviceAttempt(email, s.usernameOf(email), "push registration from blocked device: $reason", deviceFields(device), s.now()))
            throw ApiError(403, "device blocked", JSONObject().put("reason", reason))
        }
        device.usageCount++
        device.linkedEmails.add(email)
        // one push token belongs to one account at a time
        s.devices.filter { it !== device && it.fcmToken == fcmToken }.forEach { it.fcmToken = ""; it.currentEmail = "" }
        device.currentEmail = email
        device.fcmToken = fcmToken
        return okRes { put("item", deviceJson(device)) }
    }

    private fun deviceBanStatus(req: Req): Res {
        val deviceToken = req.q("deviceToken")
        val androidIdHash = req.q("androidIdHash")
        if (deviceToken.isBlank() && androidIdHash.isBlank()) throw ApiError(400, "deviceToken or androidIdHash required")
        val reason = s.deviceBlockReason(deviceToken, androidIdHash)
        return okRes {
            put("isBlocked", reason != null)
            put("reason", reason ?: JSONObject.NULL)
        }
    }

    private fun pushTokens(req: Req): Res {
        val email = need(req.qEmail("userEmail"), "userEmail")
        val items = s.devices
            .filter { it.currentEmail == email && it.fcmToken.isNotBlank() && s.deviceBlockReason(it.deviceToken, it.androidIdHash) == null }
            .map { JSONObject().put("fcmToken", it.fcmToken).put("deviceToken", it.deviceToken) }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun sendPush(req: Req): Res {
        val target = need(req.bEmail("targetEmail"), "targetEmail")
        val push = JSONObject()
            .put("targetEmail", target)
            .put("title", req.b("title"))
            .put("body", req.b("body"))
            .put("type", req.b("type"))
            .put("chatId", req.b("chatId"))
            .put("extras", JSONObject(req.body.optJSONObject("extras")?.toString() ?: "{}"))
        s.pushes.add(push)
        // data-only, as ChatPushUtils.buildFcmRequest sends it: type, chatId, title, body and the extras
        val data = listOf("type", "chatId", "title", "body").associateWith { push.getString(it) } +
            push.getJSONObject("extras").let { extras -> extras.keySet().associateWith { extras.getString(it) } }
        val devices = s.devices.filter { it.currentEmail == target && it.fcmToken.isNotBlank() }
        devices.forEach { FirebaseMessaging.deliver(it.fcmToken, data) }
        return okRes { put("recorded", true); put("tokens", devices.size) }
    }

    private fun deviceJson(d: Device): JSONObject {
        val reason = s.deviceBlockReason(d.deviceToken, d.androidIdHash)
        return deviceFields(d)
            .put("user_email", d.currentEmail.ifBlank { d.linkedEmails.lastOrNull().orEmpty() })
            .put("created_at", iso(d.createdAt))
            .put("usage_count", d.usageCount)
            .put("linked_emails", d.linkedEmails.joinToString(", "))
            .put("device_status", if (reason != null) "blocked" else "normal")
            .put("device_ban_reason", reason ?: JSONObject.NULL)
    }

    private fun devices(req: Req): Res {
        val q = req.q("q")
        val items = s.devices.asReversed()
            .filter { d -> matches(q, d.deviceToken, d.androidIdHash, d.model, d.manufacturer, d.linkedEmails.joinToString(" ")) }
            .take(limitOf(req))
            .map { deviceJson(it) }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun deviceAction(req: Req, action: String): Res {
        val deviceToken = req.b("deviceToken")
        val androidIdHash = req.b("androidIdHash")
        if (deviceToken.isBlank() && androidIdHash.isBlank()) throw ApiError(400, "deviceToken or androidIdHash required")
        val matched = s.devices.filter {
            (deviceToken.isNotBlank() && it.deviceToken == deviceToken) || (androidIdHash.isNotBlank() && it.androidIdHash == androidIdHash)
        }
        val tokens = (matched.map { it.deviceToken } + deviceToken).filter { it.isNotBlank() }.toSet()
        val hashes = (matched.map { it.androidIdHash } + androidIdHash).filter { it.isNotBlank() }.toSet()
        val label = deviceToken.ifBlank { androidIdHash }
        val target = matched.flatMap { it.linkedEmails }.distinct().joinToString(", ")
        when (action) {
            "block" -> {
                val reason = req.b("reason").ifBlank { "blocked by admin" }
                tokens.forEach { s.blockedTokens[it] = reason }
                hashes.forEach { s.blockedHashes[it] = reason }
                s.recordAction("device_block", "", target, "Device $label blocked", reason)
            }
            "unban" -> {
                tokens.forEach { s.blockedTokens.remove(it) }
                hashes.forEach { s.blockedHashes.remove(it) }
                s.recordAction("device_unban", "", target, "Device $label unblocked")
            }
            else -> {
                s.devices.removeAll(matched.toSet())
                s.deviceAttempts.removeIf {
                    it.device.optString("device_token") in tokens || it.device.optString("android_id_hash") in hashes
                }
                s.recordAction("device_delete_history", "", target, "History of device $label deleted")
            }
        }
        return okRes { put("devices", matched.size) }
    }

    private fun deviceAttempts(req: Req): Res {
        val q = req.q("q")
        val items = s.deviceAttempts.asReversed()
            .filter { a ->
                matches(q, a.attemptedEmail, a.attemptedUsername, a.reason, a.device.optString("device_token"),
                    a.device.optString("android_id_hash"), a.device.optString("model"))
            }
            .take(limitOf(req))
            .map { a ->
                JSONObject(a.device.toString())
                    .put("attempted_email", a.attemptedEmail)
                    .put("attempted_username", a.attemptedUsername)
                    .put("reason", a.reason)
                    .put("created_at", iso(a.createdAt))
            }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun clearDeviceAttempts(req: Req): Res {
        val deviceToken = req.b("deviceToken")
        val androidIdHash = req.b("androidIdHash")
        val mask = req.b("emailMask").lowercase()
        val maskRegex = if (mask.isBlank()) null else Regex(mask.split("*").joinToString(".*") { Regex.escape(it) })
        val before = s.deviceAttempts.size
        s.deviceAttempts.removeIf { a ->
            (deviceToken.isBlank() || a.device.optString("device_token") == deviceToken) &&
                (androidIdHash.isBlank() || a.device.optString("android_id_hash") == androidIdHash) &&
                (maskRegex == null || (if (mask.contains("*")) maskRegex.matches(a.attemptedEmail) else a.attemptedEmail.contains(mask)))
        }
        val removed = before - s.deviceAttempts.size
        s.recordAction("device_attempts_clear", "", mask, "$removed device attempts cleared")
        return okRes { put("deleted", removed) }
    }

    // ------------------------------------------------------------ banned words and moderation events

    private fun wordJson(w: BannedWord): JSONObject =
        JSONObject()
            .put("id", w.id)
            .put("word", w.word)
            .put("action_type", w.actionType)
            .put("reason", w.reason.ifBlank { null } ?: JSONObject.NULL)
            .put("created_at", iso(w.createdAt))

    private fun bannedWords(req: Req): Res = okRes { put("items", jsonArray(s.bannedWords.map { wordJson(it) })) }

    private fun addBannedWord(req: Req): Res {
        val word = need(req.b("word").lowercase(), "word")
        if (word.length > 64) throw ApiError(400, "word too long")
        val actionType = req.b("actionType").lowercase().ifBlank { "warn" }
        if (actionType != "warn" && actionType != "ban") throw ApiError(400, "actionType must be warn or ban")
        val reason = req.b("reason")
        val existing = s.bannedWords.firstOrNull { it.word == word }
        val entry = existing ?: BannedWord(s.newId("bw"), word, actionType, reason, s.now()).also { s.bannedWords.add(it) }
        entry.actionType = actionType
        entry.reason = reason
        s.recordAction("moderation_word_add", "", "", "Banned word \"$word\" ($actionType)", reason)
        return okRes { put("item", wordJson(entry)) }
    }

    private fun deleteBannedWord(req: Req): Res {
        val entry = s.bannedWords.firstOrNull { it.id == req.p("id") } ?: throw ApiError(404, "banned word not found")
        s.bannedWords.remove(entry)
        s.recordAction("moderation_word_delete", "", "", "Banned word \"${entry.word}\" removed")
        return okRes { put("deleted", entry.id) }
    }

    private fun moderationEvents(req: Req): Res {
        val q = req.q("q")
        val items = s.moderationEvents.asReversed()
            .filter { matches(q, it.userEmail, it.triggerWord, it.matchedMessage, it.actionType) }
            .take(limitOf(req))
            .map {
                JSONObject()
                    .put("id", it.id)
                    .put("user_email", it.userEmail)
                    .put("action_type", it.actionType)
                    .put("trigger_word", it.triggerWord)
                    .put("matched_message", it.matchedMessage)
                    .put("reason_sent_to_user", it.reason)
                    .put("created_at", iso(it.createdAt))
            }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun deleteModerationEvent(req: Req): Res {
        val event = s.moderationEvents.firstOrNull { it.id == req.p("id") } ?: throw ApiError(404, "moderation event not found")
        s.moderationEvents.remove(event)
        s.recordAction("moderation_event_delete", "", event.userEmail, "Moderation event for \"${event.triggerWord}\" deleted")
        return okRes { put("deleted", event.id) }
    }

    // ------------------------------------------------------------ history, status, log reports

    private fun actionHistory(req: Req): Res {
        admin(req.qEmail("adminEmail"))
        val q = req.q("q")
        val items = s.actionHistory.asReversed()
            .filter { matches(q, it.actionType, it.actorEmail, it.targetEmail, it.summary, it.reason) }
            .take(limitOf(req))
            .map {
                JSONObject()
                    .put("id", it.id)
                    .put("action_type", it.actionType)
                    .put("actor_email", it.actorEmail)
                    .put("target_email", it.targetEmail)
                    .put("summary", it.summary)
                    .put("reason", it.reason.ifBlank { null } ?: JSONObject.NULL)
                    .put("created_at", iso(it.createdAt))
            }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun serverStatus(req: Req): Res {
        admin(req.qEmail("adminEmail"))
        val pending = s.registrations.count { it.status == "pending" }
        val unread = s.support.values.sumOf { unreadOf(it) }
        return okRes {
            put("apiOk", true)
            put("pushOk", true)
            put("pendingRequests", pending)
            put("supportUnread", unread)
            put("healthSummary", "stand-in backend: ${s.accounts.size} accounts, $pending pending requests, $unread unread support messages, ${s.pushes.size} pushes recorded")
            put("uptimeSeconds", (s.clockNow() - s.startedAt) / 1000)
            put("lastRequestAt", isoOrNull(s.lastRequestAt) ?: JSONObject.NULL)
        }
    }

    private fun reportJson(r: LogReport): JSONObject =
        JSONObject()
            .put("id", r.id)
            .put("userEmail", r.userEmail)
            .put("appVersion", r.appVersion)
            .put("deviceInfo", r.deviceInfo)
            .put("androidVersion", r.androidVersion)
            .put("logText", r.logText)
            .put("status", r.status)
            .put("createdAt", iso(r.createdAt))
            .put("viewedAt", isoOrNull(r.viewedAt) ?: JSONObject.NULL)
            .put("archivedAt", isoOrNull(r.archivedAt) ?: JSONObject.NULL)

    private fun submitLogReport(req: Req): Res {
        val email = need(req.bEmail("userEmail"), "userEmail")
        val text = req.body.optString("logText", "")
        if (text.isBlank()) throw ApiError(400, "logText required")
        if (text.length > 2_000_000) throw ApiError(413, "logText too large")
        val report = LogReport(s.newId("log"), email, req.b("appVersion"), req.b("deviceInfo"), req.b("androidVersion"), text, s.now())
        s.logReports.add(report)
        return okRes { put("id", report.id) }
    }

    private fun logReports(req: Req): Res {
        admin(req.qEmail("adminEmail"))
        return okRes { put("items", jsonArray(s.logReports.asReversed().map { reportJson(it) })) }
    }

    private fun logReportAction(req: Req, action: String): Res {
        val me = admin(req.bEmail("adminEmail"))
        val report = s.logReports.firstOrNull { it.id == req.p("id") } ?: throw ApiError(404, "log report not found")
        val at = s.now()
        if (action == "archive") {
            report.status = "archived"
            report.archivedAt = at
        } else {
            if (report.status == "new") report.status = "viewed"
            if (report.viewedAt == 0L) report.viewedAt = at
        }
        s.recordAction("log_report_$action", me, report.userEmail, "Log report ${report.id} marked $action")
        return okRes { put("item", reportJson(report)) }
    }

    // ------------------------------------------------------------ password recovery (admin side)

    private fun recoveryRequests(req: Req): Res {
        admin(req.qEmail("adminEmail"))
        val items = s.recoveries.asReversed().map { r ->
            JSONObject()
                .put("id", r.id)
                .put("email", r.email)
                .put("username", s.usernameOf(r.email))
                .put("profileImage", s.accounts[r.email]?.profileImage.orEmpty())
                .put("status", r.status)
                .put("adminReply", r.adminReply.ifBlank { null } ?: JSONObject.NULL)
                .put("createdAt", iso(r.createdAt))
                .put("completedAt", isoOrNull(r.completedAt) ?: JSONObject.NULL)
        }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun decideRecovery(req: Req, approve: Boolean): Res {
        val me = admin(req.bEmail("adminEmail"))
        val r = s.recoveries.firstOrNull { it.id == req.p("id") } ?: throw ApiError(404, "recovery request not found")
        if (r.status == "completed") throw ApiError(409, "recovery request already completed")
        r.status = if (approve) "approved" else "rejected"
        r.adminReply = req.b("reply")
        r.decidedAt = s.now()
        s.recordAction(
            if (approve) "password_recovery_approve" else "password_recovery_reject",
            me, r.email, "Password recovery ${if (approve) "approved" else "rejected"} for ${r.email}", r.adminReply
        )
        return okRes { put("status", r.status) }
    }
}
