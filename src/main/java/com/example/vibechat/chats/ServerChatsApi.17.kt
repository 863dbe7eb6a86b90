package com.example.vibechat.chats

// Nested data classes that describe admin views of devices, device attempts and log reports.
class ServerChatsApi {
    data class AdminDeviceItem(
        val userEmail: String,
        val manufacturer: String,
        val model: String,
        val androidVersion: String,
        val sdkInt: Int,
        val appVersion: String,
        val deviceToken: String,
        val androidIdHash: String,
        val createdAt: String?,
        val usageCount: Int,
        val linkedEmails: String,
        val deviceStatus: String,
        val deviceBanReason: String?
    )

    data class AdminDeviceAttemptItem(
        val attemptedEmail: String,
        val attemptedUsername: String,
        val reason: String,
        val manufacturer: String,
        val model: String,
        val androidVersion: String,
        val sdkInt: Int,
        val appVersion: String,
        val deviceToken: String,
        val androidIdHash: String,
        val createdAt: String?
    )

    data class AdminLogReportItem(
        val id: String,
        val userEmail: String,
        val appVersion: String,
        val deviceInfo: String,
        val androidVersion: String,
        val logText: String,
        val status: String,
        val createdAt: String?,
        val viewedAt: String?,
        val archivedAt: String?
    )

}
