/*
 * Gives callers a fresh, empty, typed ArrayList through a static call.
 */
package com.example.vibechat

object ChatCollections {
    @JvmStatic
    fun <T> newArrayList(): ArrayList<T> = ArrayList()
}
