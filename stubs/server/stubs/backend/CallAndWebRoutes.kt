// Stand-in for the VibeChat backend (not the real server): call sessions and web-login attempts and sessions.
package stubs.backend

import org.json.JSONObject

internal class CallAndWebRoutes(private val s: Store) {

    fun register(r: Router) {
        r.get("/api/calls/incoming", ::incoming)
        r.post("/api/calls/start", ::start)
        r.get("/api/calls/{sid}", ::getCall)
        r.post("/api/calls/{sid}/accept", ::accept)
        r.post("/api/calls/{sid}/end", ::end)

        r.post("/api/web-auth/attempts", ::createAttempt)
        r.post("/api/web-auth/attempts/scan", ::scan)
        r.post("/api/web-auth/attempts/{attemptId}/approve") { req -> decide(req, true) }
        r.post("/api/web-auth/attempts/{attemptId}/reject") { req -> decide(req, false) }
        r.get("/api/web-auth/sessions", ::sessions)
        r.post("/api/web-auth/sessions/{sid}/revoke", ::revoke)
        r.post("/api/web-auth/sessions/clear-history", ::clearHistory)
    }

    // ------------------------------------------------------------ calls (snake_case, as ServerCallApi reads them)

    private fun callJson(c: CallSession): JSONObject =
        JSONObject()
            .put("id", c.id)
            .put("chat_id", c.chatId)
            .put("caller_email", c.callerEmail)
            .put("callee_email", c.calleeEmail)
            .put("caller_name", c.callerName)
            .put("caller_image", c.callerImage)
            .put("state", c.state)
            .put("started_at", iso(c.startedAt))
            .put("accepted_at", isoOrNull(c.acceptedAt) ?: JSONObject.NULL)
            .put("ended_at", isoOrNull(c.endedAt) ?: JSONObject.NULL)
            .put("ended_reason", c.endedReason.ifBlank { null } ?: JSONObject.NULL)
            .put("ended_by_email", c.endedByEmail.ifBlank { null } ?: JSONObject.NULL)
            .put("updated_at", iso(c.updatedAt))

    private fun finish(c: CallSession, reason: String, by: String) {
        val at = s.now()
        c.state = "ended"
        c.endedAt = at
        c.endedReason = reason
        c.endedByEmail = by
        c.updatedAt = at
    }

    /** A call that rang for too long is missed. */
    private fun expireRinging() {
        val now = s.clockNow()
        s.calls.values.filter { it.state == "ringing" && now - it.startedAt > RING_TIMEOUT_MS }.forEach { finish(it, "missed", "") }
    }

    private fun active(email: String): CallSession? =
        s.calls.values.lastOrNull { it.state != "ended" && (it.callerEmail == email || it.calleeEmail == email) }

    private fun incoming(req: Req): Res {
        val me = need(req.qEmail("userEmail"), "userEmail")
        expireRinging()
        val call = s.calls.values.lastOrNull { it.state == "ringing" && it.calleeEmail == me }
        return okRes { put("item", call?.let { callJson(it) } ?: JSONObject.NULL) }
    }

    private fun start(req: Req): Res {
        val chatId = need(req.b("chatId"), "chatId")
        val caller = need(req.bEmail("callerEmail"), "callerEmail")
        val callee = need(req.bEmail("calleeEmail"), "calleeEmail")
        if (caller == callee) throw ApiError(400, "cannot call yourself")
        s.account(caller)
        s.account(callee)
        val chat = s.directChats[chatId]
        if (chat == null || !chat.has(caller) || !chat.has(callee)) throw ApiError(404, "chat not found")
        s.accountBans[caller]?.let { throw ApiError(403, "account banned", JSONObject().put("reason", it.reason)) }
        expireRinging()
        active(caller)?.let { previous ->
            if (previous.state == "ringing" && previous.callerEmail == caller) finish(previous, "replaced", caller)
            else throw ApiError(409, "you are already in a call")
        }
        if (active(callee) != null) throw ApiError(409, "user is busy")
        val call = CallSession(
            s.newId("call"), chatId, caller, callee,
            req.b("callerName").ifBlank { s.usernameOf(caller) },
            req.b("callerImage"),
            s.now()
        )
        s.calls[call.id] = call
        return okRes { put("item", callJson(call)) }
    }

    private fun participantCall(req: Req, email: String): CallSession {
        val me = need(email, "userEmail")
        expireRinging()
        val call = s.calls[req.p("sid")] ?: throw ApiError(404, "call not found")
        if (call.callerEmail != me && call.calleeEmail != me) throw ApiError(403, "not a participant of this call")
        return call
    }

    private fun getCall(req: Req): Res = okRes { put("item", callJson(participantCall(req, req.qEmail("userEmail")))) }

    private fun accept(req: Req): Res {
        val me = req.bEmail("userEmail")
        val call = participantCall(req, me)
        if (call.calleeEmail != me) throw ApiError(403, "only the callee can accept")
        if (call.state == "ended") throw ApiError(409, "call already ended")
        if (call.state == "ringing") {
            val at = s.now()
            call.state = "accepted"
            call.acceptedAt = at
            call.updatedAt = at
        }
        return okRes { put("item", callJson(call)) }
    }

    private fun end(req: Req): Res {
        val me = req.bEmail("userEmail")
        val call = participantCall(req, me)
        if (call.state != "ended") {
            val default = when {
                call.state == "accepted" -> "hangup"
                me == call.calleeEmail -> "declined"
                else -> "cancelled"
            }
            finish(call, req.b("endedReason").ifBlank { default }, me)
        }
        return okRes { put("item", callJson(call)) }
    }

    // ------------------------------------------------------------ web login

    private fun attemptJson(a: WebAttempt): JSONObject =
        ok()
            .put("attemptId", a.id)
            .put("status", a.status)
            .put("deviceLabel", a.deviceLabel)
            .put("platform", a.platform)
            .put("ip", a.ip)
            .put("geo", JSONObject().put("country", a.country).put("city", a.city))
            .put("createdAt", iso(a.createdAt))
            .put("expiresAt", iso(a.expiresAt))

    /** POST /api/web-auth/attempts: what the web client does to show its QR code. */
    private fun createAttempt(req: Req): Res {
        val at = s.now()
        var shortCode: String
        do {
            shortCode = s.digits(6)
        } while (s.webAttempts.values.any { it.shortCode == shortCode && it.status == "pending" })
        val attempt = WebAttempt(
            s.newId("wa"), s.hex(16), shortCode,
            req.b("deviceLabel").ifBlank { "Web browser" },
            req.b("platform").ifBlank { "web" },
            req.b("ip"), req.b("country"), req.b("city"),
            at, at + ATTEMPT_TTL_MS
        )
        s.webAttempts[attempt.id] = attempt
        return jsonRes(
            attemptJson(attempt)
                .put("attemptToken", attempt.token)
                .put("shortCode", attempt.shortCode)
                .put("qrText", "vibechat://web-login?token=${attempt.token}")
        )
    }

    private fun checkOpen(a: WebAttempt) {
        if (a.status == "approved" || a.status == "rejected") throw ApiError(409, "attempt already consumed")
        if (s.clockNow() >= a.expiresAt) throw ApiError(410, "attempt expired")
    }

    private fun scan(req: Req): Res {
        val me = need(req.bEmail("userEmail"), "userEmail")
        s.account(me)
        val token = req.b("attemptToken")
        val shortCode = req.b("shortCode")
        val attemptId = req.b("attemptId")
        if (token.isBlank() && shortCode.isBlank() && attemptId.isBlank()) throw ApiError(400, "attemptToken or shortCode required")
        val attempt = s.webAttempts.values.lastOrNull {
            (token.isNotBlank() && it.token == token) ||
                (shortCode.isNotBlank() && it.shortCode == shortCode) ||
                (attemptId.isNotBlank() && (it.id == attemptId || it.shortCode == attemptId))
        } ?: throw ApiError(404, "attempt not found")
        checkOpen(attempt)
        // the attempt stays "pending" until approved or rejected (the app offers both only for pending ones)
        if (attempt.userEmail.isNotBlank() && attempt.userEmail != me) throw ApiError(409, "attempt already consumed by another account")
        attempt.userEmail = me
        attempt.deviceId = req.b("deviceId")
        return jsonRes(attemptJson(attempt))
    }

    private fun browserFamily(label: String): String {
        val l = label.lowercase()
        return when {
            "edge" in l -> "Edge"
            "opera" in l -> "Opera"
            "firefox" in l -> "Firefox"
            "chrome" in l || "chromium" in l -> "Chrome"
            "safari" in l -> "Safari"
            else -> "Other"
        }
    }

    private fun decide(req: Req, approve: Boolean): Res {
        val me = need(req.bEmail("userEmail"), "userEmail")
        s.account(me)
        val attempt = s.webAttempts[req.p("attemptId")] ?: throw ApiError(404, "attempt not found")
        val token = need(req.b("attemptToken"), "attemptToken")
        if (token != attempt.token && token != attempt.shortCode) throw ApiError(403, "attempt token does not match")
        checkOpen(attempt)
        if (attempt.userEmail.isNotBlank() && attempt.userEmail != me) throw ApiError(409, "attempt already consumed by another account")
        attempt.userEmail = me
        if (req.b("deviceId").isNotBlank()) attempt.deviceId = req.b("deviceId")
        attempt.decidedAt = s.now()
        if (approve) {
            attempt.status = "approved"
            val session = WebSession(
                s.newId("ws"), me, attempt.deviceLabel, attempt.platform, browserFamily(attempt.deviceLabel), attempt.ip, attempt.decidedAt
            )
            s.webSessions.add(session)
            attempt.sessionId = session.id
            return jsonRes(attemptJson(attempt).put("sessionId", session.id))
        }
        attempt.status = "rejected"
        attempt.reason = req.b("reason")
        return jsonRes(attemptJson(attempt))
    }

    private fun sessions(req: Req): Res {
        val me = need(req.qEmail("userEmail"), "userEmail")
        val items = s.webSessions.filter { it.userEmail == me }.asReversed().map {
            JSONObject()
                .put("sessionId", it.id)
                .put("deviceLabel", it.deviceLabel)
                .put("platform", it.platform)
                .put("browserFamily", it.browserFamily)
                .put("ip", it.ip)
                .put("lastSeenAt", iso(it.lastSeenAt))
                .put("createdAt", iso(it.createdAt))
                .put("isCurrent", false)
                .put("isRevoked", it.revoked)
        }
        return okRes { put("items", jsonArray(items)) }
    }

    private fun revoke(req: Req): Res {
        val me = need(req.bEmail("userEmail"), "userEmail")
        val session = s.webSessions.firstOrNull { it.id == req.p("sid") && it.userEmail == me }
            ?: throw ApiError(404, "session not found")
        if (!session.revoked) {
            session.revoked = true
            session.revokedAt = s.now()
            session.revokeReason = req.b("reason")
        }
        return okRes { put("sessionId", session.id); put("isRevoked", true) }
    }

    private fun clearHistory(req: Req): Res {
        val me = need(req.bEmail("userEmail"), "userEmail")
        val sessionsBefore = s.webSessions.size
        s.webSessions.removeIf { it.userEmail == me && it.revoked }
        val historyBefore = s.webAttempts.size
        s.webAttempts.values.removeIf { it.userEmail == me && (it.status == "approved" || it.status == "rejected") }
        return okRes {
            put("deletedSessionCount", sessionsBefore - s.webSessions.size)
            put("deletedHistoryCount", historyBefore - s.webAttempts.size)
        }
    }

    companion object {
        const val RING_TIMEOUT_MS = 60_000L
        const val ATTEMPT_TTL_MS = 5 * 60_000L
    }
}
