// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks). Holds an already-finished
// result; like the real Task, listeners are called later on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult> internal constructor(private val resultado: Result<TResult>) {

    private val handler = Handler(Looper.getMainLooper())

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        resultado.onSuccess { valor -> handler.post { listener.onSuccess(valor) } }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        resultado.onFailure { e -> handler.post { listener.onFailure(e as? Exception ?: Exception(e)) } }
        return this
    }
}
