// Stand-in for the VibeChat backend (not the real server): the in-memory state and the rules shared by all routes.
package stubs.backend

import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The admin account that the app's AdminAccess names. */
const val ADMIN_EMAIL = "admin@support-desk.example"

/** Thrown by a route to answer {"ok": false, "error": message, ...extra} with the given status. */
class ApiError(val status: Int, message: String, val extra: JSONObject? = null) : RuntimeException(message)

private val ISO_FORMAT: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

fun iso(ms: Long): String = ISO_FORMAT.format(Instant.ofEpochMilli(ms))

fun isoOrNull(ms: Long?): String? = if (ms == null || ms <= 0L) null else iso(ms)

fun normEmail(value: String?): String = value?.trim()?.lowercase(Locale.ROOT).orEmpty()

private val EMAIL_REGEX = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

fun isValidEmail(email: String): Boolean = EMAIL_REGEX.matches(email)

fun jsonArray(items: Iterable<Any?>): JSONArray = JSONArray().also { arr -> items.forEach { arr.put(it) } }

// ---------------------------------------------------------------- records

internal class Account(val email: String, var username: String, val createdAt: Long) {
    var passwordSalt = ""
    var passwordHash = ""
    var about = ""
    var profileImage = ""
    var avatarUpdatedAt = 0L
}

internal class Ban(val reason: String, val at: Long)

internal class RegistrationRequest(val id: String, val email: String, var username: String, val createdAt: Long) {
    var passwordSalt = ""
    var passwordHash = ""
    var status = "pending" // pending, approved, rejected, verified, completed
    var code: String? = null
    var reply = ""
    var decidedAt = 0L
}

internal class Presence(var isOnline: Boolean, var status: String, var updatedAt: Long)

internal class TypingState(var isTyping: Boolean, var updatedAt: Long)

internal class Msg(
    val id: String,
    val conversationId: String,
    val ownerEmail: String,
    var type: String,
    var text: String,
    val createdAt: Long
) {
    var attachmentUrl = ""
    var attachmentType = ""
    var voiceDurationMs = 0L
    var meta: JSONObject? = null
    var replyToMessageId = ""
    var replySenderEmail = ""
    var replyText = ""
    var replyAttachmentUrl = ""
    var replyType = ""
    var forwardFromMessageId = ""
    var clientLocalId = ""
    var pollQuestion = ""
    var pollOptions: List<String> = emptyList()
    val pollVotes = LinkedHashMap<Int, LinkedHashSet<String>>() // option index -> voters
    var pollClosed = false
    var edited = false
    var editedAt = 0L
    val reactions = LinkedHashMap<String, String>() // email -> reaction, latest last
    val favorites = LinkedHashSet<String>()
}

internal class Pin(val messageId: String, val pinnedBy: String, val pinnedAt: Long)

/** What a direct chat and a group have in common: messages, pins, typing, read marks, per-user flags. */
internal abstract class Conversation(val id: String, val createdAt: Long) {
    val messages = ArrayList<Msg>()
    val pins = LinkedHashMap<String, Pin>()
    val typing = HashMap<String, TypingState>()
    val lastReadAt = HashMap<String, Long>()
    val clearedAt = HashMap<String, Long>()
    val archivedBy = HashSet<String>()
    val pinnedBy = HashSet<String>()
    var lastActivityAt = createdAt

    fun visibleTo(email: String): List<Msg> {
        val cleared = clearedAt[email] ?: Long.MIN_VALUE
        return messages.filter { it.createdAt > cleared }
    }

    fun message(id: String): Msg = messages.firstOrNull { it.id == id } ?: throw ApiError(404, "message not found")

    fun unreadFor(email: String): Int {
        val read = lastReadAt[email] ?: Long.MIN_VALUE
        return visibleTo(email).count { it.ownerEmail != email && it.createdAt > read }
    }
}

internal class DirectChat(id: String, val a: String, val b: String, createdAt: Long) : Conversation(id, createdAt) {
    var everHadMessages = false
    fun has(email: String) = email == a || email == b
    fun peerOf(email: String) = if (email == a) b else a
}

internal class Member(val email: String, var role: String, var roleId: String, val joinedAt: Long) {
    var muteUntil = 0L
}

internal class Role(val id: String, var name: String, val flags: LinkedHashMap<String, Boolean>)

internal class InviteLink(
    val token: String,
    val groupId: String,
    val createdBy: String,
    val createdAt: Long,
    val expiresAt: Long, // 0 = never
    val maxUses: Int     // 0 = unlimited
) {
    var usedCount = 0
}

internal class ModLog(
    val id: String,
    val actorEmail: String,
    val targetEmail: String,
    val action: String,
    val reason: String,
    val createdAt: Long
)

internal class Group(id: String, var name: String, var ownerEmail: String, createdAt: Long) : Conversation(id, createdAt) {
    var description = ""
    var rules = ""
    var avatarUrl = ""
    var updatedAt = createdAt
    val members = LinkedHashMap<String, Member>()
    val banned = LinkedHashMap<String, String>() // email -> reason
    val roles = LinkedHashMap<String, Role>()
    val inviteLinks = LinkedHashMap<String, InviteLink>()
    val modLogs = ArrayList<ModLog>()

    fun isManager(email: String): Boolean {
        val role = members[email]?.role ?: return false
        return role == "owner" || role == "admin"
    }
}

internal class GroupInvite(
    val id: String,
    val groupId: String,
    val inviterEmail: String,
    val targetEmail: String,
    val createdAt: Long
)

internal class CallSession(
    val id: String,
    val chatId: String,
    val callerEmail: String,
    val calleeEmail: String,
    val callerName: String,
    val callerImage: String,
    val startedAt: Long
) {
    var state = "ringing" // ringing, accepted, ended
    var acceptedAt = 0L
    var endedAt = 0L
    var endedReason = ""
    var endedByEmail = ""
    var updatedAt = startedAt
}

internal class Device(var deviceToken: String, var androidIdHash: String, val createdAt: Long) {
    var manufacturer = ""
    var model = ""
    var androidVersion = ""
    var sdkInt = 0
    var appVersion = ""
    var usageCount = 0
    val linkedEmails = LinkedHashSet<String>()
    var currentEmail = ""
    var fcmToken = ""
    var updatedAt = createdAt
}

internal class DeviceAttempt(
    val attemptedEmail: String,
    val attemptedUsername: String,
    val reason: String,
    val device: JSONObject,
    val createdAt: Long
)

internal class SupportMessage(
    val id: String,
    val sender: String,
    val message: String,
    val topic: String,
    val metaReason: String,
    val createdAt: Long
)

internal class SupportThread(val email: String) {
    val messages = ArrayList<SupportMessage>()
    var topic = "general"
    var metaReason = ""
    var adminReadAt = 0L
}

internal class BannedWord(val id: String, var word: String, var actionType: String, var reason: String, val createdAt: Long)

internal class ModerationEvent(
    val id: String,
    val userEmail: String,
    val actionType: String,
    val triggerWord: String,
    val matchedMessage: String,
    val reason: String,
    val createdAt: Long
)

internal class ActionRecord(
    val id: String,
    val actionType: String,
    val actorEmail: String,
    val targetEmail: String,
    val summary: String,
    val reason: String,
    val createdAt: Long
)

internal class LogReport(
    val id: String,
    val userEmail: String,
    val appVersion: String,
    val deviceInfo: String,
    val androidVersion: String,
    val logText: String,
    val createdAt: Long
) {
    var status = "new"
    var viewedAt = 0L
    var archivedAt = 0L
}

internal class RecoveryRequest(val id: String, val email: String, val createdAt: Long) {
    var status = "pending" // pending, approved, rejected, completed
    var adminReply = ""
    var decidedAt = 0L
    var completedAt = 0L
}

internal class WebAttempt(
    val id: String,
    val token: String,
    val shortCode: String,
    val deviceLabel: String,
    val platform: String,
    val ip: String,
    val country: String,
    val city: String,
    val createdAt: Long,
    val expiresAt: Long
) {
    var status = "pending" // pending, approved, rejected
    var userEmail = ""
    var deviceId = ""
    var reason = ""
    var decidedAt = 0L
    var sessionId = ""
}

internal class WebSession(
    val id: String,
    val userEmail: String,
    val deviceLabel: String,
    val platform: String,
    val browserFamily: String,
    val ip: String,
    val createdAt: Long
) {
    var lastSeenAt = createdAt
    var revoked = false
    var revokedAt = 0L
    var revokeReason = ""
}

internal class StoredMedia(
    val id: String,
    val ext: String,
    val resourceType: String,
    val bytes: ByteArray,
    val originalFilename: String,
    val createdAt: Long
)

// ---------------------------------------------------------------- the state

internal class Store(private val clock: () -> Long) {
    private val random = SecureRandom()
    private var lastTime = 0L

    val startedAt: Long = clock()
    var lastRequestAt = 0L

    val accounts = LinkedHashMap<String, Account>()
    val accountBans = LinkedHashMap<String, Ban>()
    val registrations = ArrayList<RegistrationRequest>()
    val presence = HashMap<String, Presence>()
    val directChats = LinkedHashMap<String, DirectChat>()
    val groups = LinkedHashMap<String, Group>()
    val groupInvites = ArrayList<GroupInvite>()
    val calls = LinkedHashMap<String, CallSession>()
    val devices = ArrayList<Device>()
    val blockedTokens = LinkedHashMap<String, String>()
    val blockedHashes = LinkedHashMap<String, String>()
    val deviceAttempts = ArrayList<DeviceAttempt>()
    val pushes = ArrayList<JSONObject>()
    val support = LinkedHashMap<String, SupportThread>()
    val bannedWords = ArrayList<BannedWord>()
    val moderationEvents = ArrayList<ModerationEvent>()
    val actionHistory = ArrayList<ActionRecord>()
    val logReports = ArrayList<LogReport>()
    val recoveries = ArrayList<RecoveryRequest>()
    val webAttempts = LinkedHashMap<String, WebAttempt>()
    val webSessions = ArrayList<WebSession>()
    val media = HashMap<String, StoredMedia>()
    val chunkUploads = HashMap<String, java.io.ByteArrayOutputStream>()

    /** Strictly increasing time, so that records made in one millisecond still sort. */
    fun now(): Long {
        val t = clock()
        lastTime = if (t > lastTime) t else lastTime + 1
        return lastTime
    }

    /** The clock as it is, for expiry checks. */
    fun clockNow(): Long = maxOf(clock(), lastTime)

    fun hex(bytes: Int): String {
        val b = ByteArray(bytes)
        random.nextBytes(b)
        return b.joinToString("") { "%02x".format(it) }
    }

    fun newId(prefix: String): String = prefix + "_" + hex(6)

    fun digits(count: Int): String = buildString { repeat(count) { append(random.nextInt(10)) } }

    // ------------------------------------------------------------ accounts

    fun hashPassword(salt: String, password: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    fun setPassword(account: Account, password: String) {
        account.passwordSalt = hex(8)
        account.passwordHash = hashPassword(account.passwordSalt, password)
    }

    fun checkPassword(account: Account, password: String): Boolean =
        account.passwordHash.isNotEmpty() && hashPassword(account.passwordSalt, password) == account.passwordHash

    fun account(email: String): Account = accounts[email] ?: throw ApiError(404, "user not found")

    fun requireAdmin(email: String) {
        if (email != ADMIN_EMAIL || !accounts.containsKey(email)) throw ApiError(403, "admin access required")
    }

    fun usernameTaken(username: String, exceptEmail: String): Boolean =
        accounts.values.any { it.email != exceptEmail && it.username.equals(username, ignoreCase = true) }

    fun usernameOf(email: String): String =
        accounts[email]?.username
            ?: registrations.lastOrNull { it.email == email }?.username
            ?: email.substringBefore("@").ifBlank { email }

    fun isBanned(email: String): Boolean = accountBans.containsKey(email)

    fun presenceJson(email: String): JSONObject {
        val p = presence[email]
        val online = p != null && p.isOnline && clockNow() - p.updatedAt < PRESENCE_TTL_MS
        val status = when {
            p == null -> "offline"
            online -> p.status.ifBlank { "online" }
            else -> "offline"
        }
        return JSONObject()
            .put("email", email)
            .put("status", status)
            .put("isOnline", online)
            .put("lastSeen", p?.let { iso(it.updatedAt) } ?: JSONObject.NULL)
    }

    fun userJson(account: Account): JSONObject {
        val p = presenceJson(account.email)
        return JSONObject()
            .put("email", account.email)
            .put("username", account.username)
            .put("profileImage", account.profileImage)
            .put("about", account.about)
            .put("isOnline", p.getBoolean("isOnline"))
            .put("status", p.getString("status"))
            .put("lastSeen", p.get("lastSeen"))
            .put("avatarUpdatedAt", account.avatarUpdatedAt)
            .put("createdAt", iso(account.createdAt))
    }

    // ------------------------------------------------------------ moderation and history

    /**
     * Refuses a text that holds a banned word (whole word, case-insensitive): records the moderation
     * event, bans the account when the word's action is "ban", and throws 403 {actionType, reason}.
     */
    fun moderate(email: String, texts: List<String>) {
        val joined = texts.filter { it.isNotBlank() }.joinToString("\n")
        if (joined.isBlank()) return
        for (entry in bannedWords) {
            val pattern = Regex(
                "(?<![\\p{L}\\p{N}_])" + Regex.escape(entry.word) + "(?![\\p{L}\\p{N}_])",
                setOf(RegexOption.IGNORE_CASE)
            )
            if (!pattern.containsMatchIn(joined)) continue
            val at = now()
            val reason = entry.reason.ifBlank { "Message contains a forbidden word" }
            moderationEvents.add(
                ModerationEvent(newId("mev"), email, entry.actionType, entry.word, joined, reason, at)
            )
            if (entry.actionType == "ban") {
                accountBans[email] = Ban(reason, at)
                recordAction("moderation_auto_ban", "system", email, "Account banned for the word \"${entry.word}\"", reason)
            }
            throw ApiError(
                403,
                "message refused by moderation",
                JSONObject().put("actionType", entry.actionType).put("reason", reason)
            )
        }
    }

    fun recordAction(type: String, actor: String, target: String, summary: String, reason: String = "") {
        actionHistory.add(ActionRecord(newId("act"), type, actor, target, summary, reason, now()))
    }

    fun deviceBlockReason(deviceToken: String, androidIdHash: String): String? =
        (if (deviceToken.isNotBlank()) blockedTokens[deviceToken] else null)
            ?: (if (androidIdHash.isNotBlank()) blockedHashes[androidIdHash] else null)

    companion object {
        const val PRESENCE_TTL_MS = 120_000L
        const val TYPING_TTL_MS = 8_000L
    }
}
