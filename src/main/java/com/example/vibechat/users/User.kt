package com.example.vibechat.users

data class User(
    private val uidValue: String,
    private val usernameValue: String,
    private val emailValue: String,
    private val profileImageValue: String,
    private val statusValue: String,
    private val lastSeenValue: String
) {
    fun uid(): String = uidValue
    fun username(): String = usernameValue
    fun email(): String = emailValue
    fun profileImage(): String = profileImageValue
    fun status(): String = statusValue
    fun lastSeen(): String = lastSeenValue
}
