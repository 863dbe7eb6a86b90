/*
 * Application entry point that, in onCreate, stores itself as a static instance, installs a crash
 * handler that saves the last crash report to the cache folder, initialises the media upload
 * client once and watches the default network. Network events drive a small state machine. Gaining
 * internet cancels any pending offline check, marks the app online and asks OfflineQueueManager to
 * sync. Losing it only schedules a delayed re-check on the main-thread handler. That handler, the
 * pending runnable and the appOnline flag are shared between the callback and the delayed check.
 */
package com.example.vibechat

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.work.Configuration
import com.cloudinary.android.MediaManager
import com.example.vibechat.queue.OfflineQueueManager
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class VibeChatApp : Application(), Configuration.Provider {

    /**
     * Builds a fresh default WorkManager configuration on every read; no custom worker factory or
     * executor is supplied.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Main-looper handler shared by the network callback (on API 26+) and the delayed offline
     * check, so on those versions both run on one thread and can cancel each other's posted work.
     */
    private val networkHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the single pending offline check, if any; it is cleared when cancelled, so a later
     * cancel does nothing.
     */
    private var offlineTransitionRunnable: Runnable? = null
    /**
     * Starts true, so the first setAppOnline(true, ...) in attachGlobalNetworkCallback returns
     * without logging; only a real change of value is recorded.
     */
    private var appOnline = true

    companion object {
        /**
         * Assigned first thing in onCreate; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: VibeChatApp
            private set

        private const val TAG = "VibeChatApp"
        private const val OFFLINE_TRANSITION_DELAY_MS = 1500L
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Installed before the other setup so that a crash during media or network setup is still
        // written to the crash file.
        installCrashHandler()

        // Cloudinary init once for entire app lifecycle
        initCloudinaryOnce()

        // Global network callback for auto offline queue sync
        attachGlobalNetworkCallback()
    }

    private fun initCloudinaryOnce() {
        try {
            val config = HashMap<String, String>()
            config["cloud_name"] = "YOUR_CLOUD_NAME"
            config["api_key"] = "YOUR_API_KEY"
            config["api_secret"] = "YOUR_API_SECRET"
            // upload_prefix is added only when ChatHttpClients.serverUrl() returns non-null;
            // otherwise the key is left out of the config.
            ChatHttpClients.serverUrl()?.let { config["upload_prefix"] = it }
            // Any exception from building the config or from MediaManager.init is caught below, so
            // app start continues even if initialisation fails.
            MediaManager.init(this, config)
        } catch (e: Exception) {
            // ignore init errors
        }
    }

    private fun attachGlobalNetworkCallback() {
        // If the service is missing, the safe cast yields null and no callback is registered;
        // hasUsableInternet then always returns false.
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager?.let { cm ->
            val initialOnline = hasUsableInternet()
            // Seeds appOnline from the current active network before any callback arrives, and
            // starts a queue sync at once when already connected.
            setAppOnline(initialOnline, "initial_state")
            if (initialOnline) {
                OfflineQueueManager.scheduleSync(this)
            }

            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    cancelOfflineTransition()
                    setAppOnline(true, "onAvailable")
                    OfflineQueueManager.scheduleSync(this@VibeChatApp)
                    Log.d(TAG, "Network available")
                }

                // A lost network is not acted on at once, because the default network may be
                // replaced by another one within the delay window.
                override fun onLost(network: Network) {
                    scheduleOfflineTransition("onLost")
                    Log.d(TAG, "Network lost")
                }

                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                    // Capability updates can arrive repeatedly for the same network; each one that
                    // has internet cancels any pending offline check and requests another sync.
                    val hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    if (hasInternet) {
                        cancelOfflineTransition()
                        setAppOnline(true, "onCapabilitiesChanged")
                        OfflineQueueManager.scheduleSync(this@VibeChatApp)
                    } else {
                        scheduleOfflineTransition("onCapabilitiesChanged_no_internet")
                    }
                }
            }
            // The Handler overload exists from API 26 and delivers callbacks on the main looper;
            // below that, the single-argument form delivers them on the system's own thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cm.registerDefaultNetworkCallback(networkCallback!!, networkHandler)
            } else {
                cm.registerDefaultNetworkCallback(networkCallback!!)
            }
        }
    }

    /**
     * Debounces going offline. Example: onLost at 0 ms posts the check for 1500 ms; if onAvailable
     * arrives at 800 ms it removes the post and the app never marks itself offline. If the check
     * runs and the active network still has internet, the app stays online and syncs instead.
     */
    private fun scheduleOfflineTransition(reason: String) {
        // Cancelling first keeps at most one check pending, so repeated losses restart the delay
        // instead of stacking.
        cancelOfflineTransition()
        val runnable = Runnable {
            if (hasUsableInternet()) {
                setAppOnline(true, "offline_transition_cancelled_has_internet")
                OfflineQueueManager.scheduleSync(this)
            } else {
                setAppOnline(false, reason)
            }
        }
        offlineTransitionRunnable = runnable
        networkHandler.postDelayed(runnable, OFFLINE_TRANSITION_DELAY_MS)
    }
    private fun cancelOfflineTransition() {
        offlineTransitionRunnable?.let {
            networkHandler.removeCallbacks(it)
            offlineTransitionRunnable = null
        }
    }

    /**
     * Looks only at the active network's INTERNET capability; returns false if the manager, the
     * network or its capabilities are missing.
     */
    internal fun hasUsableInternet(): Boolean {
        val cm = connectivityManager ?: return false
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun setAppOnline(online: Boolean, source: String) {
        if (appOnline == online) {
            return
        }
        appOnline = online
        if (online) {
            Log.d(TAG, "App network marked online from $source")
        } else {
            Log.d(TAG, "App network marked offline from $source")
        }
    }

    /**
     * Wraps the previous default handler: the crash is written first, then the previous handler
     * runs in finally even if writing throws, so normal crash handling still happens.
     */
    private fun installCrashHandler() {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                writeCrashToFile(throwable)
            } catch (_: Exception) {
                // ignore
            } finally {
                defaultHandler?.uncaughtException(thread, throwable)
            }
        }
    }

    @Throws(IOException::class)
    private fun writeCrashToFile(t: Throwable) {
        val dir = File(cacheDir, "logs")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Fixed file name, and writeText replaces the contents, so only the most recent crash is
        // kept.
        val file = File(dir, "vibechat_last_crash.txt")

        val sb = StringBuilder()
        // The report is a header of time, device make and model, Android release and SDK level, a
        // blank line, then the full stack trace.
        sb.append("VibeChat crash\n")
        sb.append("Time: ")
            .append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
            .append('\n')
        sb.append("Device: ")
            .append(Build.MANUFACTURER)
            .append(" ")
            .append(Build.MODEL)
            .append('\n')
        sb.append("Android: ")
            .append(Build.VERSION.RELEASE)
            .append(" (SDK ")
            .append(Build.VERSION.SDK_INT)
            .append(")")
            .append("\n\n")
        sb.append(Log.getStackTraceString(t))

        file.writeText(sb.toString())
    }
}
