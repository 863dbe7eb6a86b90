/*
 * Creates RecyclerView layout managers from a context: a grid with the given span count, or a
 * default vertical linear list.
 */
package com.example.vibechat

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import kotlin.jvm.JvmStatic

object ChatLayoutManagers {
    @JvmStatic
    fun grid(context: Context, spanCount: Int): GridLayoutManager = GridLayoutManager(context, spanCount)

    @JvmStatic
    fun linear(context: Context): LinearLayoutManager = LinearLayoutManager(context)
}
