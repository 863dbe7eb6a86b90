/*
 * Holds a group role's id, its name and one flag for each action the role allows.
 */
package com.example.vibechat.groups

data class GroupRole(
    val id: String,
    val name: String,
    val canWrite: Boolean,
    val canMedia: Boolean,
    val canPin: Boolean,
    val canMentionAll: Boolean,
    val canForward: Boolean,
    val canReact: Boolean,
    val canLinks: Boolean,
    val canPolls: Boolean,
    val canMentions: Boolean
)
