/*
 * Gives callers a plain AlertDialog.Builder for the given context, with nothing preset.
 */
package com.example.vibechat

import android.content.Context
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.JvmStatic

object ChatDialogs {

    @JvmStatic
    fun builder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)
}
