/*
 * Member display data; muteUntil is in epoch milliseconds, and the default 0 never counts as
 * muted.
 */
package com.example.vibechat.groups

data class GroupMember(
    val uid: String,
    val name: String,
    val role: String,
    val avatarUrl: String?,
    val roleId: String?,
    val muteUntil: Long = 0L
)
