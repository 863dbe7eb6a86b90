/*
 * Orders strings alphabetically while ignoring case, by lowercasing both with the device's default
 * locale before comparing.
 */
package com.example.vibechat

import java.util.Comparator
import java.util.Locale

class ChatCaseInsensitiveComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int =
        compareValues(a.lowercase(Locale.getDefault()), b.lowercase(Locale.getDefault()))
}
