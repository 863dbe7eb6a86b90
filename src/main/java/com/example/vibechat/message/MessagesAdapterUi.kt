package com.example.vibechat.message

object MessagesAdapterUi {
    // A row's identity: the server/Firebase id, or the local id of a queued message.
    @JvmStatic
    fun messageKey(message: Message): String =
        message.id?.takeIf { it.isNotBlank() } ?: message.clientLocalId.orEmpty()
}
