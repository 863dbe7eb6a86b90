/*
 * Immutable record linking one invite to its group and, optionally, to the inviter.
 */
package com.example.vibechat.groups

data class GroupInviteItem(
    val groupId: String,
    val groupName: String,
    val inviteId: String,
    val inviterId: String = "",
    val inviterName: String = ""
)
