package com.example.vibechat.chats

data class Chat(
    private val chatIdValue: String,
    private val chatNameValue: String,
    private val userId1Value: String,
    private val userId2Value: String,
    private val chatEmailValue: String = "",
    private val chatProfileImageValue: String = "",
    private val lastMessageValue: String = "",
    private val lastMessageTypeValue: String = "",
    private val unreadCountValue: Int = 0,
    private val lastMessageDateValue: String = "",
    private val serverBackedValue: Boolean = false
) {
    fun chat_id(): String = chatIdValue

    fun chat_name(): String = chatNameValue

    fun userId1(): String = userId1Value

    fun userId2(): String = userId2Value

    fun chat_email(): String = chatEmailValue

    fun chat_profile_image(): String = chatProfileImageValue

    fun last_message(): String = lastMessageValue

    fun last_message_type(): String = lastMessageTypeValue

    fun unread_count(): Int = unreadCountValue

    fun last_message_date(): String = lastMessageDateValue

    fun is_server_backed(): Boolean = serverBackedValue
}
