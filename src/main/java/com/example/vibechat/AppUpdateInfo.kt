package com.example.vibechat

private data class AppUpdateInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val minimumVersionCode: Int,
    val title: String,
    val description: String,
    val downloadUrl: String,
    val force: Boolean
)
