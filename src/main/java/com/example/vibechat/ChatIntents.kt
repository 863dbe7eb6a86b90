/*
 * Builds an explicit Intent that targets the given component class, using the supplied context.
 */
package com.example.vibechat

import android.content.Context
import android.content.Intent

import kotlin.jvm.JvmStatic

object ChatIntents {
    @JvmStatic
    fun to(context: Context, target: Class<*>): Intent = Intent(context, target)
}
