/*
 * Adapts Android's TextWatcher to a single-method handler so callers can pass a lambda. Only the
 * during-change callback is forwarded; the before-change and after-change events are dropped.
 */
package com.example.vibechat

import android.text.Editable
import android.text.TextWatcher

object ChatTextWatchers {
    @JvmStatic
    fun onTextChanged(handler: OnTextChangedHandler): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                handler.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable) = Unit
        }
    }

    fun interface OnTextChangedHandler {
        fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
    }
}
