/*
 * Parses a response body string into a JSONObject; malformed text throws JSONException.
 */
package com.example.vibechat

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object ChatJson {
    @JvmStatic
    fun parseObject(body: String): JSONObject = JSONObject(body)
}
