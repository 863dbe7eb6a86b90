/*
 * A statically callable shortcut that asks the application object whether usable internet exists.
 */
package com.example.vibechat

import android.content.Context

object ChatNetworkUtils {
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean =
        (context.applicationContext as VibeChatApp).hasUsableInternet()
}
