/*
 * Immutable chat-list record in which only chat_id and chat_name are required and every other
 * field defaults to an empty string, zero or false. The functions return the stored fields, and
 * the two user ids can be read only through userId1() and userId2().
 */
package com.example.vibechat.chats

data class Chat(
    val chat_id: String,
    val chat_name: String,
    val chat_topic_en: String = "",
    val chat_topic_he: String = "",
    val email: String = "",
    val profile_image: String = "",
    val last_message_text: String = "",
    val last_message_type: String = "",
    val unread_count: Int = 0,
    val last_message_date: String = "",
    val is_server_backed: Boolean = false,
    private val userId1Value: String = "",
    private val userId2Value: String = ""
) {
    fun chat_id(): String = chat_id

    fun chat_name(): String = chat_name

    fun userId1(): String = userId1Value

    fun userId2(): String = userId2Value

    fun chat_email(): String = email

    fun chat_profile_image(): String = profile_image

    /**
     * Returns last_message_text, so the property and the function use different names.
     */
    fun last_message(): String = last_message_text

    fun last_message_type(): String = last_message_type

    fun unread_count(): Int = unread_count

    fun last_message_date(): String = last_message_date
}
