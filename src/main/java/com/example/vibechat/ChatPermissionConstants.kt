/*
 * Request codes and permission arrays for the microphone, camera and call prompts. A call asks for
 * both microphone and camera, and @JvmField exposes the arrays to Java as plain fields.
 */
package com.example.vibechat

import android.Manifest

object ChatPermissionConstants {
    const val MIC_PERMISSION_REQ_ID = 200
    const val CAMERA_PERMISSION_REQ_ID = 201

    const val CALL_PERMISSION_REQ_ID = 22
    @JvmField
    val CALL_PERMISSIONS = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA
    )
    @JvmField
    val MIC_PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)
    @JvmField
    val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
}
