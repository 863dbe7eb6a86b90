/*
 * Opens the user profile and fullscreen photo screens, passing their data as intent extras. The
 * profile opens only when an id or an email is present. A missing name or image url is sent as an
 * empty string, while id and email pass through even when null. The photo screen opens only for a
 * non-empty url.
 */
package com.example.vibechat

import android.content.Context
import android.content.Intent
import kotlin.jvm.JvmStatic

object ChatProfileNavUtils {
    @JvmStatic
    fun openFriendProfile(
        context: Context,
        otherUserId: String?,
        otherUserEmail: String?,
        otherUsername: String?,
        otherUserProfileImage: String?,
        otherUserProfileImageUpdatedAt: Long
    ) {
        if (otherUserId.isNullOrEmpty() && otherUserEmail.isNullOrEmpty()) return

        val intent = Intent(context, UserProfileActivity::class.java).apply {
            putExtra("userId", otherUserId)
            putExtra("userEmail", otherUserEmail)
            putExtra("username", otherUsername ?: "")
            putExtra("profileImage", otherUserProfileImage ?: "")
            putExtra("profileImageUpdatedAt", otherUserProfileImageUpdatedAt)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun openFriendPhotoFullscreen(context: Context, imageUrl: String?) {
        if (imageUrl.isNullOrEmpty()) return
        val intent = Intent(context, FullScreenImageActivity::class.java).apply {
            putExtra("imageUrl", imageUrl)
        }
        context.startActivity(intent)
    }
}
