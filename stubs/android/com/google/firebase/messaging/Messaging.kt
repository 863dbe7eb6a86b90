// Stand-in for Firebase Cloud Messaging (not Google's SDK): hands out one stable random token per process and delivers
// a push sent to that token to the app's service for MESSAGING_EVENT, as FCM starts it.
package com.google.firebase.messaging

import android.app.ActivityThread
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: Task<String> get() = Tasks.forResult(TOKEN)

    companion object {
        private const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        // A new token is made on every process start, whereas Firebase keeps an install's token
        // across app restarts.
        private val TOKEN = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance

        /** FCM's side: a push for this install's [token] starts the service the manifest declares for MESSAGING_EVENT. */
        @JvmStatic
        fun deliver(token: String, data: Map<String, String>) {
            if (token != TOKEN) return
            Handler(Looper.getMainLooper()).post {
                val app = ActivityThread.currentApplication()
                val intent = Intent(ACTION_MESSAGING_EVENT).setPackage(app.packageName)
                val service = app.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo ?: return@post
                data.forEach { (key, value) -> intent.putExtra(key, value) }
                app.startService(intent.setClassName(service.packageName, service.name))
            }
        }
    }
}

class RemoteMessage(private val extras: Bundle) {
    val data: Map<String, String> get() = extras.keySet().associateWith { extras.getString(it).orEmpty() }
}

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.extras?.let { onMessageReceived(RemoteMessage(it)) }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
