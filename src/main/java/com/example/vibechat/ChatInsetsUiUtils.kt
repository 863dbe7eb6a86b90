package com.example.vibechat

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object ChatInsetsUiUtils {

    /** Keeps the view's own top padding and adds the status bar's height above it. */
    @JvmStatic
    fun applyTopSystemInset(view: View) {
        // Captured once so repeated inset passes don't stack. With 16 padding and a 24 status bar,
        // the top is always 40, never 64.
        val initialTop = view.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            v.setPadding(v.paddingLeft, initialTop + top, v.paddingRight, v.paddingBottom)
            // Returned unconsumed so child views still receive the insets.
            insets
        }
        // Asks for a pass in case the insets were already dispatched before the listener was set.
        ViewCompat.requestApplyInsets(view)
    }
}
