package com.example.vibechat

import android.content.Context
import com.google.auth.oauth2.GoogleCredentials
import java.io.IOException
import java.util.Collections
import kotlin.jvm.JvmStatic

/** Service-account OAuth2 access token. */
object ChatFcmAuthUtils {

    @JvmStatic
    @Throws(IOException::class)
    fun getAccessToken(context: Context): String =
        context.assets.open("service_account.json").use { stream ->
            GoogleCredentials.fromStream(stream)
                .createScoped(
                    Collections.singletonList("https://www.googleapis.com/auth/cloud-platform")
                )
                .apply { refreshIfExpired() }
                .accessToken
                .tokenValue
        }
}
