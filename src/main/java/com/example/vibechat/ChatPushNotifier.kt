/*
 * Sends chat push notifications to other users, either as a request to the app's backend push
 * route or, for accounts without a server session, by reading recipients from the Firebase
 * Realtime Database. The public trigger methods check and normalize their inputs, optionally look
 * up a sender image, and then call sendPushViaServer once per recipient. On the legacy path each
 * recipient goes through a chain: database email lookup, push-token lookup (backend first, then
 * the Firebase fcmToken field), server push, and a direct FCM send with those tokens if the server
 * push fails. Every network and database step is asynchronous and continues in callbacks, so the
 * trigger methods return before anything is sent and outcomes are only logged. The object keeps no
 * mutable state; only the JSON media type is shared between calls.
 */
package com.example.vibechat

import android.content.Context
import android.util.Log
import com.example.vibechat.chats.ServerChatsApi
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.io.IOException
import java.net.URLEncoder
import kotlin.jvm.JvmStatic
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object ChatPushNotifier {
    private const val TAG = "FCM"

    /**
     * Content type of the body that sendPushViaServer posts; it is parsed once, when the object is
     * initialized.
     */
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    private fun legacyAuth(): FirebaseAuth = FirebaseAuth.getInstance()

    private fun currentLegacyUser(): FirebaseUser? = legacyAuth().currentUser

    /**
     * Gives an empty string when no Firebase user is signed in, and triggerLegacyNotification
     * stops on a blank uid.
     */
    private fun currentLegacyUid(): String = currentLegacyUser()?.uid ?: ""

    private fun legacyDb(): DatabaseReference = FirebaseDatabase.getInstance().reference

    /**
     * The path helpers build Realtime Database references from the root: Chats/{chatId},
     * Groups/{groupId} and Users/{uid}.
     */
    private fun legacyChatsRef(): DatabaseReference = legacyDb().child("Chats")

    private fun legacyGroupsRef(): DatabaseReference = legacyDb().child("Groups")

    private fun legacyUsersRef(): DatabaseReference = legacyDb().child("Users")

    private fun legacyChatRef(chatId: String): DatabaseReference = legacyChatsRef().child(chatId)

    private fun legacyGroupRef(groupId: String): DatabaseReference = legacyGroupsRef().child(groupId)

    /**
     * The details and avatar roots resolve to the group or user node itself, so the avatar is read
     * from Groups/{groupId}/avatarUrl.
     */
    private fun legacyGroupDetailsRootRef(groupId: String): DatabaseReference = legacyGroupRef(groupId)

    private fun legacyGroupAvatarRootRef(groupId: String): DatabaseReference = legacyGroupDetailsRootRef(groupId)

    private fun legacyUserRef(uid: String): DatabaseReference = legacyUsersRef().child(uid)

    private fun legacyUserDetailsRootRef(uid: String): DatabaseReference = legacyUserRef(uid)

    /**
     * The username, email and fcmToken fields are read directly under Users/{uid}.
     */
    private fun legacyUserNameRef(uid: String): DatabaseReference = legacyUserDetailsRootRef(uid).child("username")

    private fun legacyUserEmailRef(uid: String): DatabaseReference = legacyUserDetailsRootRef(uid).child("email")

    private fun legacyUserFcmTokenRef(uid: String): DatabaseReference = legacyUserDetailsRootRef(uid).child("fcmToken")

    private fun legacyGroupAvatarRef(groupId: String): DatabaseReference = legacyGroupAvatarRootRef(groupId).child("avatarUrl")
    /**
     * A server session counts as present when the stored email is non-blank after trimming, and
     * triggerNotification uses this to decide whether the legacy Firebase path runs.
     */
    private fun hasServerSession(context: Context): Boolean {
        return ServerSessionStore.getEmail(context).trim().isNotBlank()
    }

    @JvmStatic
    fun triggerAdminRegistrationRequestNotification(
        context: Context,
        adminEmail: String,
        requesterEmail: String
    ) {
        val safeAdminEmail = adminEmail.trim().lowercase()
        val safeRequesterEmail = requesterEmail.trim().lowercase()
        if (safeAdminEmail.isBlank() || safeRequesterEmail.isBlank()) return
        val title = context.getString(R.string.admin_push_request_title)
        // The normalized requester email fills the format argument of the localized body string.
        val body = context.getString(R.string.admin_push_request_body, safeRequesterEmail)
        // The requester email is also sent in extras, so the receiver gets it as its own data
        // field as well as inside the localized text.
        sendPushViaServer(
            targetEmail = safeAdminEmail,
            title = title,
            body = body,
            type = "admin_request",
            chatId = "admin_requests",
            extras = mapOf("requestEmail" to safeRequesterEmail)
        ) { sent ->
            if (sent) {
                Log.d(TAG, "Admin registration push sent: requester=$safeRequesterEmail")
            } else {
                Log.w(TAG, "Admin registration push failed: requester=$safeRequesterEmail")
            }
        }
    }

    /**
     * Follows the same flow as the registration request, with the password-recovery strings, type
     * and fixed chatId.
     */
    @JvmStatic
    fun triggerAdminPasswordRecoveryNotification(
        context: Context,
        adminEmail: String,
        requesterEmail: String
    ) {
        val safeAdminEmail = adminEmail.trim().lowercase()
        val safeRequesterEmail = requesterEmail.trim().lowercase()
        if (safeAdminEmail.isBlank() || safeRequesterEmail.isBlank()) return
        val title = context.getString(R.string.admin_push_password_recovery_title)
        val body = context.getString(R.string.admin_push_password_recovery_body, safeRequesterEmail)
        sendPushViaServer(
            targetEmail = safeAdminEmail,
            title = title,
            body = body,
            type = "admin_password_recovery",
            chatId = "admin_password_recovery",
            extras = mapOf("requestEmail" to safeRequesterEmail)
        ) { sent ->
            if (sent) {
                Log.d(TAG, "Admin password recovery push sent: requester=$safeRequesterEmail")
            } else {
                Log.w(TAG, "Admin password recovery push failed: requester=$safeRequesterEmail")
            }
        }
    }

    /**
     * A support-message push also needs a non-blank preview. The topic is optional, and the
     * preview is trimmed before it goes into the body.
     */
    @JvmStatic
    fun triggerAdminSupportMessageNotification(
        context: Context,
        adminEmail: String,
        userEmail: String,
        topic: String?,
        previewText: String
    ) {
        val safeAdminEmail = adminEmail.trim().lowercase()
        val safeUserEmail = userEmail.trim().lowercase()
        val safePreview = previewText.trim()
        if (safeAdminEmail.isBlank() || safeUserEmail.isBlank() || safePreview.isBlank()) return
        val title = context.getString(R.string.admin_push_support_title)
        // The body string takes the user email and the preview as its two format arguments, in
        // that order.
        val body = context.getString(R.string.admin_push_support_body, safeUserEmail, safePreview)
        // The topic extra is always present and becomes an empty string when topic is null or
        // blank, while the log lines print the untrimmed topic.
        sendPushViaServer(
            targetEmail = safeAdminEmail,
            title = title,
            body = body,
            type = "admin_support",
            chatId = "admin_support",
            extras = mapOf(
                "userEmail" to safeUserEmail,
                "topic" to topic.orEmpty().trim()
            )
        ) { sent ->
            if (sent) {
                Log.d(TAG, "Admin support push sent: user=$safeUserEmail topic=${topic.orEmpty()}")
            } else {
                Log.w(TAG, "Admin support push failed: user=$safeUserEmail topic=${topic.orEmpty()}")
            }
        }
    }

    /**
     * Sends an incoming-call push to one target. The target email, chat id and session id must be
     * non-blank after trimming. If no caller image is given, resolveSenderImage may query the
     * backend first, and then the push is sent later from that HTTP callback.
     */
    @JvmStatic
    fun triggerServerDirectCallNotification(
        context: Context,
        targetEmail: String,
        chatId: String,
        sessionId: String,
        callerName: String?,
        callerImage: String?
    ) {
        val safeTargetEmail = targetEmail.trim().lowercase()
        val safeChatId = chatId.trim()
        val safeSessionId = sessionId.trim()
        if (safeTargetEmail.isBlank() || safeChatId.isBlank() || safeSessionId.isBlank()) return

        // Worked fallback: callerName "  " is blank after trimming, so the stored username is
        // used, for example "Ann"; if that is blank too, the literal "Incoming call" is used.
        val fallbackName = callerName?.trim().orEmpty().ifBlank {
            ServerSessionStore.getUsername(context).trim().ifBlank { "Incoming call" }
        }
        // Own email is trimmed but not lowercased. When it is blank, resolveSenderImage skips the
        // backend lookup and the sender fields are left out.
        val ownEmail = ServerSessionStore.getEmail(context).trim()

        resolveSenderImage(
            context = context,
            senderEmail = ownEmail,
            explicitImage = callerImage
        ) { resolvedImage ->
            val extras = hashMapOf(
                "sessionId" to safeSessionId,
                "callerName" to fallbackName
            )
            // senderEmail and callerEmail get the same value.
            if (ownEmail.isNotBlank()) {
                extras["senderEmail"] = ownEmail
                extras["callerEmail"] = ownEmail
            }
            // resolvedImage is null when there is no explicit image and the lookup finds none, and
            // then the callerImage key is left out entirely.
            if (!resolvedImage.isNullOrBlank()) {
                extras["callerImage"] = resolvedImage.trim()
            }

            val title = context.getString(R.string.incoming_call)
            val body = context.getString(R.string.tap_to_answer)
            sendPushViaServer(
                targetEmail = safeTargetEmail,
                title = title,
                body = body,
                type = "call",
                chatId = safeChatId,
                extras = extras
            ) { sent ->
                if (sent) {
                    Log.d(TAG, "Server call push sent: target=$safeTargetEmail session=$safeSessionId")
                } else {
                    Log.w(TAG, "Server call push failed: target=$safeTargetEmail session=$safeSessionId")
                }
            }
        }
    }

    /**
     * Sends the call-end push with the fixed English title "Call ended" and an empty body, not
     * localized strings. Its only extra is the session id that identifies which call ended.
     */
    @JvmStatic
    fun triggerServerDirectCallEndedNotification(
        context: Context,
        targetEmail: String,
        chatId: String,
        sessionId: String
    ) {
        val safeTargetEmail = targetEmail.trim().lowercase()
        val safeChatId = chatId.trim()
        val safeSessionId = sessionId.trim()
        if (safeTargetEmail.isBlank() || safeChatId.isBlank() || safeSessionId.isBlank()) return

        sendPushViaServer(
            targetEmail = safeTargetEmail,
            title = "Call ended",
            body = "",
            type = "call_end",
            chatId = safeChatId,
            extras = hashMapOf("sessionId" to safeSessionId)
        ) { sent ->
            if (sent) {
                Log.d(TAG, "Server call_end push sent: target=$safeTargetEmail session=$safeSessionId")
            } else {
                Log.w(TAG, "Server call_end push failed: target=$safeTargetEmail session=$safeSessionId")
            }
        }
    }

    /**
     * Sends one message push to each other group member, with the server session's stored email as
     * the sender. The work runs in two asynchronous steps: the sender image lookup, then the
     * member fetch. Each target gets its own server request, so one target failing does not stop
     * the others.
     */
    @JvmStatic
    fun triggerServerGroupNotification(
        context: Context,
        groupId: String,
        groupName: String?,
        groupImage: String?,
        messageText: String,
        contentType: String? = null,
        mentionType: String? = null
    ) {
        val safeGroupId = groupId.trim()
        if (safeGroupId.isBlank()) return

        // The sender email is lowercased so that it matches the lowercased member emails and the
        // sender is left out of the targets.
        val senderEmail = ServerSessionStore.getEmail(context).trim().lowercase()
        // If no username is stored, "New Message" is used. It goes into the body and also becomes
        // the title when the group name is blank.
        val senderName = ServerSessionStore.getUsername(context).trim().ifBlank { "New Message" }
        // Because of this check, the null explicit image passed below always leads to a backend
        // lookup by email.
        if (senderEmail.isBlank()) return

        // A non-blank profileImage for the sender in the member list takes priority over the
        // looked-up image. For example, a member entry with " a.png " gives "a.png" even if the
        // lookup returned "b.png".
        resolveSenderImage(context, senderEmail, null) { senderImage ->
        ServerChatsApi.getGroupMembers(
            groupId = safeGroupId,
            onSuccess = { members ->
                val senderProfileImage = members
                    .firstOrNull { it.email.trim().equals(senderEmail, ignoreCase = true) }
                    ?.profileImage
                    ?.trim()
                    .orEmpty()
                val resolvedSenderImage = senderProfileImage.ifBlank { senderImage?.trim().orEmpty() }

                val targets = members
                    .map { it.email.trim().lowercase() }
                    .filter { it.isNotBlank() && it != senderEmail }
                    .distinct()
                if (targets.isEmpty()) {
                    // Reached when every member is the sender or has a blank email, for example in
                    // a group whose only member is the sender.
                    Log.d(TAG, "Server group push skipped: no targets for group=$safeGroupId")
                    return@getGroupMembers
                }

                val extras = hashMapOf(
                    "senderName" to senderName,
                    "senderEmail" to senderEmail
                )
                if (groupName.orEmpty().trim().isNotBlank()) {
                    extras["groupName"] = groupName.orEmpty().trim()
                }
                if (groupImage.orEmpty().trim().isNotBlank()) {
                    extras["groupImage"] = groupImage.orEmpty().trim()
                }
                if (resolvedSenderImage.isNotBlank()) {
                    extras["senderImage"] = resolvedSenderImage
                }
                if (!contentType.isNullOrBlank()) {
                    // contentType and mentionType are forwarded as they are, without trimming, and
                    // only when they are non-blank.
                    extras["contentType"] = contentType
                }
                if (!mentionType.isNullOrBlank()) {
                    extras["mentionType"] = mentionType
                }
                Log.d(
                    TAG,
                    "triggerServerGroupNotification group=$safeGroupId senderEmail=$senderEmail senderImagePresent=${resolvedSenderImage.isNotBlank()}"
                )

                val title = groupName.orEmpty().trim().ifBlank { senderName }
                val body = "$senderName: $messageText"
                targets.forEach { targetEmail ->
                    sendPushViaServer(
                        targetEmail = targetEmail,
                        title = title,
                        body = body,
                        type = "message",
                        chatId = safeGroupId,
                        extras = extras
                    ) { sent ->
                        if (sent) {
                            // Each target's outcome is logged on its own. All targets share the
                            // same extras map, which is not changed once the loop starts.
                            Log.d(TAG, "Server group push sent via server route: group=$safeGroupId target=$targetEmail")
                        } else {
                            Log.w(TAG, "Server group push failed via server route: group=$safeGroupId target=$targetEmail")
                        }
                    }
                }
            },
            onError = { error ->
                Log.w(TAG, "Failed to resolve server group members for push: group=$safeGroupId error=$error")
            }
        )
        }
    }

    /**
     * Sends one direct-message push. Only the target email is checked for blankness, and the
     * chatId and message text are passed on unchanged. The extras map is built first and then gets
     * senderImage inside the image callback, so the push goes out only after the image is
     * resolved.
     */
    @JvmStatic
    fun triggerServerDirectNotification(
        context: Context,
        targetEmail: String,
        senderName: String?,
        senderImage: String?,
        chatId: String,
        messageText: String,
        contentType: String? = null
    ) {
        val safeTargetEmail = targetEmail.trim().lowercase()
        if (safeTargetEmail.isBlank()) return
        // Falls back first to the stored username and then to "New Message" when the given
        // senderName is null or blank.
        val resolvedSenderName = senderName?.trim().orEmpty().ifBlank {
            ServerSessionStore.getUsername(context).trim().ifBlank { "New Message" }
        }

        val extras = hashMapOf(
            "senderName" to resolvedSenderName,
            "senderEmail" to ServerSessionStore.getEmail(context).trim()
        )
        if (!contentType.isNullOrBlank()) {
            extras["contentType"] = contentType
        }
        // Reads the same stored email again, for the image lookup and the log line.
        val ownEmail = ServerSessionStore.getEmail(context).trim()
        resolveSenderImage(context, ownEmail, senderImage) { resolvedImage ->
            if (!resolvedImage.isNullOrBlank()) {
                extras["senderImage"] = resolvedImage.trim()
            }
            Log.d(
                TAG,
                "triggerServerDirectNotification target=$safeTargetEmail senderEmail=${ownEmail} senderImagePresent=${!resolvedImage.isNullOrBlank()}"
            )
            // The title is the sender name and the body is the raw message text, with no "name: "
            // prefix as group pushes have.
            sendPushViaServer(
                targetEmail = safeTargetEmail,
                title = resolvedSenderName,
                body = messageText,
                type = "message",
                chatId = chatId,
                extras = extras
            ) { sent ->
                if (sent) {
                    Log.d(TAG, "Server direct push sent via server route: target=$safeTargetEmail")
                } else {
                    Log.w(TAG, "Server direct push failed via server route: target=$safeTargetEmail")
                }
            }
        }
    }

    /**
     * Sends a text message through the legacy path with no extras and contentType "text".
     */
    @JvmStatic
    fun triggerMessageNotification(context: Context, chatId: String, messageText: String) {
        triggerNotification(context, chatId, messageText, "message", null, "text")
    }

    @JvmStatic
    fun triggerImageNotification(context: Context, chatId: String) {
        // For media messages the body is a localized placeholder string rather than any content,
        // and contentType names the media kind.
        val imagePreview = context.getString(R.string.preview_photo)
        triggerNotification(context, chatId, imagePreview, "message", null, "image")
    }

    @JvmStatic
    fun triggerGifNotification(context: Context, chatId: String) {
        val gifPreview = context.getString(R.string.preview_gif)
        triggerNotification(context, chatId, gifPreview, "message", null, "gif")
    }

    @JvmStatic
    fun triggerVoiceNotification(context: Context, chatId: String) {
        val voicePreview = context.getString(R.string.preview_voice)
        triggerNotification(context, chatId, voicePreview, "message", null, "voice")
    }

    /**
     * Runs only for accounts without a server session. When a stored email exists, the call logs a
     * warning and sends nothing.
     */
    @JvmStatic
    fun triggerNotification(
        context: Context,
        chatId: String,
        messageText: String,
        type: String,
        extras: Map<String, String>?,
        contentType: String? = null
    ) {
        if (hasServerSession(context)) {
            Log.w(TAG, "Skipping legacy Firebase push path for server session: chatId=$chatId type=$type")
            return
        }
        triggerLegacyNotification(context, chatId, messageText, type, extras, contentType)
    }

    /**
     * Reads the Chats/{chatId} node once and takes the recipient uids from it according to the
     * chat type. It then resolves the sender name and group image one after the other and hands
     * everything to dispatchLegacyNotificationTargets.
     */
    private fun triggerLegacyNotification(
        context: Context,
        chatId: String,
        messageText: String,
        type: String,
        extras: Map<String, String>?,
        contentType: String?
    ) {
        legacyChatRef(chatId).get().addOnCompleteListener(OnCompleteListener<DataSnapshot> task@{ task ->
            if (!task.isSuccessful || task.result == null || task.result.value == null) return@task
            val myUid = currentLegacyUid()
            if (myUid.isBlank()) return@task

            // Any type other than "group", including a missing type read as "", is treated as a
            // one-to-one chat with user1 and user2.
            val chatType = ChatMessageUtils.childString(task.result, "type", "")
            val groupName = if (chatType == "group") ChatMessageUtils.childString(task.result, "name", "") else ""
            val targets = ArrayList<String>()

            if (chatType == "group") {
                // Group recipients are the keys of the members child, and their values are
                // ignored. The sender's own uid and null keys are skipped.
                for (member in task.result.child("members").children) {
                    val uid = member.key
                    if (uid == null || uid == myUid) continue
                    targets.add(uid)
                }
            } else {
                val user1 = ChatMessageUtils.childString(task.result, "user1", "")
                val user2 = ChatMessageUtils.childString(task.result, "user2", "")
                if (user1.isNotEmpty() && user2.isNotEmpty()) {
                    // Example: with myUid A, user1 A and user2 B, the target is B; with myUid C,
                    // which matches neither, user1 is targeted.
                    targets.add(if (myUid == user1) user2 else user1)
                }
            }

            if (targets.isEmpty()) return@task

            // The name and image lookups are nested so that both values are ready before dispatch,
            // and distinct() removes repeated uids.
            resolveLegacySenderName(myUid) { myName ->
                resolveLegacyGroupImage(chatType, chatId) { groupImage ->
                    dispatchLegacyNotificationTargets(
                        context = context,
                        targetIds = targets.distinct(),
                        chatType = chatType,
                        groupName = groupName,
                        groupImage = groupImage,
                        myName = myName,
                        messageText = messageText,
                        type = type,
                        chatId = chatId,
                        extras = extras,
                        contentType = contentType
                    )
                }
            }
        })
    }

    /**
     * Passes the username as a string, or "New Message" when the read fails or the field is
     * missing. Only a failed read is logged, together with its exception.
     */
    private fun resolveLegacySenderName(senderUid: String, onResolved: (String) -> Unit) {
        legacyUserNameRef(senderUid).get().addOnCompleteListener { nameTask ->
            val myName = if (nameTask.isSuccessful && nameTask.result?.value != null) {
                nameTask.result.value.toString()
            } else {
                "New Message"
            }

            if (!nameTask.isSuccessful) {
                Log.w(TAG, "Failed to read sender username", nameTask.exception)
            }

            onResolved(myName)
        }
    }

    /**
     * Only group chats read an avatar. Every other type gets "" at once, without reading the
     * database.
     */
    private fun resolveLegacyGroupImage(chatType: String, chatId: String, onResolved: (String) -> Unit) {
        if (chatType != "group") {
            onResolved("")
            return
        }

        legacyGroupAvatarRef(chatId).get().addOnCompleteListener { groupAvatarTask ->
            val groupImage = if (groupAvatarTask.isSuccessful && groupAvatarTask.result?.value != null) {
                groupAvatarTask.result.value.toString()
            } else {
                ""
            }
            onResolved(groupImage)
        }
    }

    /**
     * Starts a background thread that loops over the targets. Each iteration only starts an
     * asynchronous chain: email lookup, token lookup, server push, and then handleServerPushResult
     * with the tokens that were found.
     */
    private fun dispatchLegacyNotificationTargets(
        context: Context,
        targetIds: List<String>,
        chatType: String,
        groupName: String,
        groupImage: String,
        myName: String,
        messageText: String,
        type: String,
        chatId: String,
        extras: Map<String, String>?,
        contentType: String?
    ) {
        Thread {
            try {
                for (targetId in targetIds) {
                    resolveLegacyTargetEmail(targetId) { targetEmail ->
                        if (targetEmail.isNullOrBlank()) {
                            Log.w(TAG, "Target user email missing for uid=$targetId")
                            return@resolveLegacyTargetEmail
                        }

                        resolveLegacyPushTokens(targetId, targetEmail) { tokens ->
                            if (tokens.isEmpty()) {
                                Log.w(TAG, "Target user has no push tokens: uid=$targetId email=$targetEmail")
                                return@resolveLegacyPushTokens
                            }

                            // Example: in group "Team", Ann sending "hi" gives title "Team" and
                            // body "Ann: hi". In a group with a blank name, the title becomes
                            // "Ann" but the body is still "Ann: hi".
                            val isGroup = chatType == "group" && groupName.isNotBlank()
                            val title = if (isGroup) {
                                groupName
                            } else {
                                myName
                            }
                            val body = if (chatType == "group") {
                                "$myName: $messageText"
                            } else {
                                messageText
                            }

                            // The caller's extras go in first, and contentType, senderName,
                            // groupName and groupImage are then written over them. For example, a
                            // caller senderName of "X" is replaced by the resolved name.
                            val mergedExtras = hashMapOf<String, String>()
                            if (extras != null) {
                                mergedExtras.putAll(extras)
                            }
                            if (!contentType.isNullOrBlank()) {
                                mergedExtras["contentType"] = contentType
                            }
                            mergedExtras["senderName"] = myName
                            if (groupName.isNotBlank()) {
                                mergedExtras["groupName"] = groupName
                            }
                            if (groupImage.isNotBlank()) {
                                mergedExtras["groupImage"] = groupImage
                            }

                            sendPushViaServer(
                                targetEmail = targetEmail,
                                title = title,
                                body = body,
                                type = type,
                                chatId = chatId,
                                extras = mergedExtras
                            ) { sent ->
                                handleServerPushResult(targetEmail, context, tokens, title, body, type, chatId, mergedExtras, sent)
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Token failed", e)
            }
        }.start()
    }

    /**
     * Passes the trimmed, lowercased email, or null when the read fails or the field is missing.
     */
    private fun resolveLegacyTargetEmail(targetUid: String, onResolved: (String?) -> Unit) {
        legacyUserEmailRef(targetUid).get().addOnCompleteListener { task ->
            if (!task.isSuccessful || task.result?.value == null) {
                onResolved(null)
                return@addOnCompleteListener
            }

            onResolved(task.result.value.toString().trim().lowercase())
        }
    }

    /**
     * Token order: the backend tokens for the email come first. Only when that list is empty is
     * the single fcmToken under Users/{uid} read, and a blank uid gives an empty list without any
     * database read.
     */
    private fun resolveLegacyPushTokens(
        targetUid: String,
        targetEmail: String,
        onResolved: (List<String>) -> Unit
    ) {
        fetchServerPushTokens(targetEmail) { serverTokens ->
            if (serverTokens.isNotEmpty()) {
                onResolved(serverTokens)
                return@fetchServerPushTokens
            }

            if (targetUid.isBlank()) {
                onResolved(emptyList())
                return@fetchServerPushTokens
            }

            fetchLegacyFirebaseFallbackToken(targetUid, onResolved)
        }
    }

    /**
     * Asks the backend for the tokens registered to the URL-encoded email. A network failure, "ok"
     * not true, or an unparseable body all give an empty list, which sends the caller on to the
     * Firebase fallback; the HTTP status is not checked.
     */
    private fun fetchServerPushTokens(targetEmail: String, onResolved: (List<String>) -> Unit) {
        val url = "https://chat-backend.example/api/devices/push-tokens?userEmail=${
            URLEncoder.encode(targetEmail, "UTF-8")
        }"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, _ ->
                onResolved(emptyList())
            },
            onResponse = { _, response ->
                val responseBody = response.body?.string().orEmpty()
                response.close()

                try {
                    // The body has already been read into a string, so it can still be parsed
                    // after the response is closed.
                    val json = JSONObject(responseBody)
                    if (!json.optBoolean("ok", false)) {
                        onResolved(emptyList())
                        return@create
                    }

                    val items = json.optJSONArray("items")
                    val tokens = mutableListOf<String>()
                    if (items != null) {
                        for (i in 0 until items.length()) {
                            // Entries that are not objects, and blank tokens, are skipped.
                            // Duplicates are kept here and removed later by sendPushLocally.
                            val item = items.optJSONObject(i) ?: continue
                            val token = item.optString("fcmToken").trim()
                            if (token.isNotEmpty()) {
                                tokens.add(token)
                            }
                        }
                    }
                    onResolved(tokens)
                } catch (_: Exception) {
                    onResolved(emptyList())
                }
            }
        ))
    }

    /** After the server push: nothing more when it was sent, else the direct FCM fallback. */
    @JvmStatic
    fun handleServerPushResult(
        target: String,
        context: Context,
        tokens: List<String>,
        title: String,
        body: String,
        type: String,
        chatId: String,
        extras: HashMap<String, String>,
        sent: Boolean
    ): Any? {
        if (sent) {
            Log.d(TAG, "Push sent via server route: target=$target")
        } else {
            Log.w(TAG, "Server push route unavailable, falling back to local FCM: target=$target")
            // The fallback reuses the tokens and the merged extras that were prepared before the
            // server push.
            sendPushLocally(
                context = context,
                tokens = tokens,
                title = title,
                body = body,
                type = type,
                chatId = chatId,
                extras = extras
            )
        }
        // Always returns null.
        return null
    }

    /**
     * Posts one JSON payload with the target, title, body, type, chatId and extras, the extras
     * nested as an object. onDone runs once, with false for a network failure.
     */
    private fun sendPushViaServer(
        targetEmail: String,
        title: String,
        body: String,
        type: String,
        chatId: String,
        extras: Map<String, String>,
        onDone: (Boolean) -> Unit
    ) {
        val payload = JSONObject().apply {
            put("targetEmail", targetEmail)
            put("title", title)
            put("body", body)
            put("type", type)
            put("chatId", chatId)
            // Extras become a nested JSON object whose values are all strings.
            put("extras", JSONObject(extras))
        }

        val request = Request.Builder()
            .url("https://chat-backend.example/api/push/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, error ->
                Log.w(TAG, "Server push route failure", error)
                onDone(false)
            },
            onResponse = { _, response ->
                val responseBody = response.body?.string().orEmpty()
                val sent = try {
                    val json = JSONObject(responseBody)
                    // The push counts as sent only if both conditions hold. For example, status
                    // 200 with {"ok":false} gives false, status 500 with {"ok":true} gives false,
                    // and a non-JSON body gives false.
                    response.isSuccessful && json.optBoolean("ok", false)
                } catch (_: Exception) {
                    false
                }
                response.close()
                if (!sent) {
                    Log.w(TAG, "Server push route responded without success: code=${response.code} body=$responseBody")
                } else {
                    Log.d(TAG, "Server push route success: target=$targetEmail extras=${extras.keys}")
                }
                onDone(sent)
            }
        ))
    }

    /**
     * Finds a sender image in this order: the trimmed explicit image, then null for a blank email,
     * then a backend user lookup by email. Only the explicit-image case calls onResolved before
     * this method returns. The others call it later from the HTTP callback, with null on any
     * failure or when no image is found.
     */
    fun resolveSenderImage(
        context: Context,
        senderEmail: String,
        explicitImage: String?,
        onResolved: (String?) -> Unit
    ) {
        val normalizedExplicit = explicitImage?.trim().orEmpty()
        if (normalizedExplicit.isNotBlank()) {
            onResolved(normalizedExplicit)
            return
        }

        if (senderEmail.isBlank()) {
            onResolved(null)
            return
        }

        val url = "https://chat-backend.example/api/users/by-email?email=${
            URLEncoder.encode(senderEmail, "UTF-8")
        }"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, _ ->
                onResolved(null)
            },
            onResponse = { _, response ->
                val responseBody = response.body?.string().orEmpty()
                response.close()
                try {
                    val json = JSONObject(responseBody)
                    if (!json.optBoolean("ok", false)) {
                        onResolved(null)
                        return@create
                    }
                    // If "item" is missing or is not an object, the fields are read from the
                    // top-level object.
                    val userJson = json.optJSONObject("item") ?: json
                    // optString returns "" for a missing key, so each ifBlank moves on to the next
                    // spelling. For example, {"item":{"avatar_url":" x.png "}} resolves to
                    // "x.png".
                    val resolved = userJson.optString("profileImage").ifBlank {
                        userJson.optString("profile_image").ifBlank {
                            userJson.optString("avatarUrl").ifBlank {
                                userJson.optString("avatar_url")
                            }
                        }
                    }.trim()
                    Log.d(TAG, "resolveSenderImage senderEmail=$senderEmail hasImage=${resolved.isNotBlank()}")
                    onResolved(resolved.ifBlank { null })
                } catch (_: Exception) {
                    onResolved(null)
                }
            }
        ))
    }

    /**
     * Sends directly to FCM as the fallback. One access token is fetched, and then one request is
     * queued per distinct device token on a new OkHttpClient. An IOException while getting the
     * access token stops all sends, while a failure building or queuing one request is logged and
     * the loop goes on.
     */
    private fun sendPushLocally(
        context: Context,
        tokens: List<String>,
        title: String,
        body: String,
        type: String,
        chatId: String,
        extras: Map<String, String>
    ) {
        try {
            val accessToken = ChatFcmAuthUtils.getAccessToken(context)
            val client = OkHttpClient()

            // distinct() makes sure a token returned twice by the backend gets only one push.
            for (token in tokens.distinct()) {
                try {
                    val request = ChatPushUtils.buildFcmRequest(
                        token = token,
                        title = title,
                        body = body,
                        accessToken = accessToken,
                        type = type,
                        chatId = chatId,
                        extras = extras
                    )
                    client.newCall(request).enqueue(ChatLocalPushCallback())
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to build/send local fallback push", e)
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "Failed to get local FCM access token", e)
        }
    }

    /**
     * Reads the single fcmToken string. A failed read, a missing value or a blank token gives an
     * empty list; otherwise the result is a one-element list.
     */
    private fun fetchLegacyFirebaseFallbackToken(targetUid: String, onResolved: (List<String>) -> Unit) {
        legacyUserFcmTokenRef(targetUid).get().addOnCompleteListener { task ->
            if (!task.isSuccessful || task.result?.value == null) {
                onResolved(emptyList())
                return@addOnCompleteListener
            }

            val token = task.result.value.toString().trim()
            if (token.isEmpty()) {
                onResolved(emptyList())
            } else {
                onResolved(listOf(token))
            }
        }
    }
}
