// Stand-in for the VibeChat backend (not the real server): registration, login, profiles, presence, password recovery, app update.
package stubs.backend

import org.json.JSONObject

internal class AuthRoutes(private val s: Store, private val app: StubBackend) {

    fun register(r: Router) {
        r.post("/api/auth/register", ::registerAccount)
        r.post("/api/auth/login", ::login)
        r.post("/api/verify-code", ::verifyCode)
        r.post("/api/users/sync-registration", ::syncRegistration)
        r.get("/api/users/me") { req -> okRes { put("item", s.userJson(s.account(need(req.qEmail("email"), "email")))) } }
        r.patch("/api/users/me", ::updateMe)
        r.get("/api/users/search", ::search)
        r.get("/api/users/by-email") { req -> okRes { put("item", s.userJson(s.account(need(req.qEmail("email"), "email")))) } }
        r.get("/api/users/ban-status", ::banStatus)
        r.post("/api/presence/update", ::updatePresence)
        r.get("/api/presence") { req -> okRes { put("item", s.presenceJson(need(req.qEmail("email"), "email"))) } }
        r.post("/api/password-recovery/request", ::requestRecovery)
        r.get("/api/password-recovery/status", ::recoveryStatus)
        r.post("/api/password-recovery/reset", ::resetPassword)
        r.get("/api/app/update", ::appUpdate)
    }

    private fun latestRegistration(email: String): RegistrationRequest? = s.registrations.lastOrNull { it.email == email }

    /** POST /api/auth/register {email, username, password[, device fingerprint]} -> a pending request for the admin. */
    private fun registerAccount(req: Req): Res {
        val email = need(req.bEmail("email"), "email")
        val username = need(req.b("username"), "username")
        val password = req.b("password")
        if (!isValidEmail(email)) throw ApiError(400, "invalid email")
        if (username.length > 32) throw ApiError(400, "username too long")
        if (password.length < 6) throw ApiError(400, "password too short")
        s.accountBans[email]?.let { throw ApiError(403, "account banned", JSONObject().put("reason", it.reason)) }
        if (s.accounts.containsKey(email)) throw ApiError(409, "email already registered")
        if (s.usernameTaken(username, email)) throw ApiError(409, "username already taken")

        val deviceToken = req.b("deviceToken")
        val androidIdHash = req.b("androidIdHash")
        s.deviceBlockReason(deviceToken, androidIdHash)?.let { reason ->
            s.deviceAttempts.add(DeviceAttempt(email, username, "registration from blocked device: $reason", deviceFields(req), s.now()))
            throw ApiError(403, "device blocked", JSONObject().put("reason", reason))
        }

        val open = s.registrations.lastOrNull { it.email == email && (it.status == "pending" || it.status == "approved") }
        val request = open ?: RegistrationRequest(s.newId("req"), email, username, s.now()).also { s.registrations.add(it) }
        request.username = username
        request.passwordSalt = s.hex(8)
        request.passwordHash = s.hashPassword(request.passwordSalt, password)
        return okRes {
            put(
                "item",
                JSONObject()
                    .put("id", request.id)
                    .put("user_email", request.email)
                    .put("username", request.username)
                    .put("status", request.status)
                    .put("created_at", iso(request.createdAt))
            )
        }
    }

    private fun login(req: Req): Res {
        val email = need(req.bEmail("email"), "email")
        val password = req.b("password")
        val account = s.accounts[email]
        if (account == null) {
            val reg = latestRegistration(email)
            when (reg?.status) {
                "pending", "rejected" -> throw ApiError(403, "registration not approved")
                "approved" -> throw ApiError(403, "registration not confirmed: enter the code")
                else -> throw ApiError(401, "invalid credentials")
            }
        }
        if (!s.checkPassword(account, password)) throw ApiError(401, "invalid credentials")
        // a banned account still logs in: the app's ban check (GET /api/users/ban-status) that follows shows the ban
        return okRes { put("item", s.userJson(account)) }
    }

    /** POST /api/verify-code {email, code}: 200 once the admin approved and the code matches; creates the account. */
    private fun verifyCode(req: Req): Res {
        val email = need(req.bEmail("email"), "email")
        val code = need(req.b("code"), "code")
        val reg = latestRegistration(email) ?: throw ApiError(404, "registration request not found")
        if (reg.status == "pending" || reg.status == "rejected") throw ApiError(403, "registration not approved")
        if (reg.code != code) throw ApiError(400, "invalid code")
        if (reg.status == "approved") reg.status = "verified"
        if (!s.accounts.containsKey(email)) {
            val account = Account(email, reg.username, s.now())
            account.passwordSalt = reg.passwordSalt
            account.passwordHash = reg.passwordHash
            s.accounts[email] = account
        }
        return okRes {
            put("verified", true)
            put("item", s.userJson(s.account(email)))
        }
    }

    /** POST /api/users/sync-registration {email, username, password}: after verify-code, sets the account's name and password. */
    private fun syncRegistration(req: Req): Res {
        val email = need(req.bEmail("email"), "email")
        val username = need(req.b("username"), "username")
        val password = req.b("password")
        if (password.length < 6) throw ApiError(400, "password too short")
        val reg = latestRegistration(email)
        val existing = s.accounts[email]
        val verified = reg != null && reg.status == "verified"
        val repeated = reg != null && reg.status == "completed" && existing != null && s.checkPassword(existing, password)
        if (!verified && !repeated) {
            if (existing != null) throw ApiError(409, "email already registered")
            if (reg?.status == "approved") throw ApiError(403, "registration not confirmed: verify the code first")
            throw ApiError(403, "registration not approved")
        }
        val account = existing ?: Account(email, username, s.now()).also { s.accounts[email] = it }
        if (!s.usernameTaken(username, email)) account.username = username
        s.setPassword(account, password)
        reg!!.status = "completed"
        return okRes { put("item", s.userJson(account)) }
    }

    private fun updateMe(req: Req): Res {
        val account = s.account(need(req.bEmail("email"), "email"))
        if (req.bHas("username")) {
            val username = need(req.b("username"), "username")
            if (username.length > 32) throw ApiError(400, "username too long")
            if (s.usernameTaken(username, account.email)) throw ApiError(409, "username already taken")
            account.username = username
        }
        if (req.bHas("about")) {
            val about = req.b("about")
            if (about.length > 500) throw ApiError(400, "about too long")
            account.about = about
        }
        var avatarChanged = false
        if (req.bHas("profileImage")) {
            val image = req.b("profileImage")
            avatarChanged = image != account.profileImage
            account.profileImage = image
        }
        if (req.bHas("avatarUpdatedAt")) {
            account.avatarUpdatedAt = req.bLong("avatarUpdatedAt", account.avatarUpdatedAt)
        } else if (avatarChanged) {
            account.avatarUpdatedAt = s.now()
        }
        return okRes { put("item", s.userJson(account)) }
    }

    private fun search(req: Req): Res {
        val q = req.q("q").lowercase()
        val limit = req.qInt("limit", 30).coerceIn(1, 100)
        val found =
            if (q.isBlank()) {
                emptyList()
            } else {
                s.accounts.values
                    .filter { it.username.lowercase().contains(q) || it.email.contains(q) }
                    .sortedWith(
                        compareBy<Account>(
                            { !(it.username.lowercase().startsWith(q) || it.email.startsWith(q)) },
                            { it.username.lowercase() }
                        )
                    )
                    .take(limit)
            }
        return okRes { put("items", jsonArray(found.map { s.userJson(it) })) }
    }

    private fun banStatus(req: Req): Res {
        val email = need(req.qEmail("email"), "email")
        val ban = s.accountBans[email]
        return okRes {
            put("email", email)
            put("isBanned", ban != null)
            put("reason", ban?.reason ?: JSONObject.NULL)
            put("bannedAt", isoOrNull(ban?.at) ?: JSONObject.NULL)
        }
    }

    private fun updatePresence(req: Req): Res {
        val email = need(req.bEmail("senderEmail"), "senderEmail")
        s.account(email)
        val isOnline = req.bBool("isOnline", false)
        val status = req.b("status").ifBlank { if (isOnline) "online" else "offline" }
        s.presence[email] = Presence(isOnline, status, s.now())
        return okRes { put("item", s.presenceJson(email)) }
    }

    // ------------------------------------------------------------ password recovery

    private fun recoveryJson(r: RecoveryRequest?): JSONObject =
        ok()
            .put("status", r?.status ?: "none")
            .put("adminReply", r?.adminReply?.ifBlank { null } ?: JSONObject.NULL)
            .put("canReset", r?.status == "approved")
            .put("requestedAt", isoOrNull(r?.createdAt) ?: JSONObject.NULL)
            .put("completedAt", isoOrNull(r?.completedAt) ?: JSONObject.NULL)

    private fun requestRecovery(req: Req): Res {
        val email = need(req.bEmail("email"), "email")
        if (!s.accounts.containsKey(email)) throw ApiError(404, "account not found")
        val open = s.recoveries.lastOrNull { it.email == email && (it.status == "pending" || it.status == "approved") }
        val request = open ?: RecoveryRequest(s.newId("rec"), email, s.now()).also { s.recoveries.add(it) }
        return jsonRes(recoveryJson(request).put("id", request.id).put("alreadyRequested", open != null))
    }

    private fun recoveryStatus(req: Req): Res {
        val email = need(req.qEmail("email"), "email")
        return jsonRes(recoveryJson(s.recoveries.lastOrNull { it.email == email }))
    }

    private fun resetPassword(req: Req): Res {
        val email = need(req.bEmail("email"), "email")
        val newPassword = req.b("newPassword")
        val request = s.recoveries.lastOrNull { it.email == email }
        if (request == null || request.status != "approved") throw ApiError(403, "password recovery not approved")
        if (newPassword.length < 6) throw ApiError(400, "password too short")
        s.setPassword(s.account(email), newPassword)
        request.status = "completed"
        request.completedAt = s.now()
        return jsonRes(recoveryJson(request))
    }

    // ------------------------------------------------------------ app update

    private fun appUpdate(req: Req): Res {
        val clientCode = req.q("versionCode").toIntOrNull()
        return okRes {
            put("versionCode", app.updateVersionCode)
            put("versionName", app.updateVersionName)
            put("force", app.updateForce)
            put("downloadUrl", app.updateDownloadUrl)
            put("title", "VibeChat ${app.updateVersionName}")
            put("message", app.updateMessage.ifBlank { "VibeChat ${app.updateVersionName} (${app.updateVersionCode}) is the latest version." })
            if (clientCode != null) put("updateAvailable", clientCode < app.updateVersionCode)
        }
    }

    private fun deviceFields(req: Req): JSONObject =
        JSONObject()
            .put("manufacturer", req.b("manufacturer"))
            .put("model", req.b("model"))
            .put("android_version", req.b("androidVersion"))
            .put("sdk_int", req.bLong("sdkInt", 0L).toInt())
            .put("app_version", req.b("appVersion"))
            .put("device_token", req.b("deviceToken"))
            .put("android_id_hash", req.b("androidIdHash"))
}
