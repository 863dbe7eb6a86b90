/*
 * Holds one user's profile and presence fields as plain strings, read through accessor methods.
 */
package com.example.vibechat.users

data class User(
    private val uid: String,
    private val name: String,
    private val email: String,
    private val profileImageUrl: String,
    private val status: String,
    private val statusTimestamp: String
) {
    fun uid(): String = uid
    fun username(): String = name
    fun email(): String = email
    fun profileImage(): String = profileImageUrl
    fun status(): String = status
    /**
     * The timestamp is returned as stored; nothing here parses it.
     */
    fun lastSeen(): String = statusTimestamp
}
