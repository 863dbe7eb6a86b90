package com.example.vibechat

// The chat screen that the app starts (UsersAdapter, notifications); its body is ChatActivityCoreLegacy.
class ChatActivity : ChatActivityCoreLegacy()
