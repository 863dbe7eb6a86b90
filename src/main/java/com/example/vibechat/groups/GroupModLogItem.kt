/*
 * Holds one moderation log entry for the list, from either source.
 */
package com.example.vibechat.groups

data class GroupModLogItem(
    val id: String,
    val actorId: String,
    val actorName: String,
    val targetId: String,
    val action: String,
    val reason: String?,
    val at: Long
)
