/*
 * Builds a Cloudinary UploadCallback from three lambdas, forwarding start, success and error and
 * ignoring progress and reschedule events. The handler types are fun interfaces, so Kotlin and
 * Java callers can pass lambdas. The success handler receives the library's MutableMap result as a
 * read-only Map<*, *>?.
 */
package com.example.vibechat

import com.cloudinary.android.callback.ErrorInfo
import com.cloudinary.android.callback.UploadCallback

object ChatUploadCallbacks {
    @JvmStatic
    fun create(
        onStart: StartHandler,
        onSuccess: SuccessHandler,
        onError: ErrorHandler
    ): UploadCallback {
        return object : UploadCallback {
            override fun onStart(requestId: String) {
                onStart.onStart(requestId)
            }

            override fun onProgress(requestId: String, bytes: Long, totalBytes: Long) = Unit

            override fun onSuccess(requestId: String, resultData: MutableMap<Any?, Any?>?) {
                onSuccess.onSuccess(requestId, resultData)
            }

            override fun onError(requestId: String, error: ErrorInfo) {
                onError.onError(requestId, error)
            }

            /**
             * A rescheduled upload reaches none of the handlers, so callers get no signal for that
             * event.
             */
            override fun onReschedule(requestId: String, error: ErrorInfo) = Unit
        }
    }

    fun interface StartHandler {
        fun onStart(requestId: String)
    }

    fun interface SuccessHandler {
        fun onSuccess(requestId: String, resultData: Map<*, *>?)
    }

    fun interface ErrorHandler {
        fun onError(requestId: String, error: ErrorInfo)
    }
}
