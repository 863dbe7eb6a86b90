/*
 * A zero-argument function object that calls restoreCurrentStatusUi on its receiver, which must be
 * a ChatActivityCoreLegacy.
 */
package com.example.vibechat

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChatRestoreStatusUiReference(receiver: Any) : FunctionReferenceImpl(0, receiver, ChatActivityCoreLegacy::class.java, "restoreCurrentStatusUi", "restoreCurrentStatusUi()V", 0), Function0<Any?> {
    override fun invoke() = (this.receiver as ChatActivityCoreLegacy).restoreCurrentStatusUi()
}
