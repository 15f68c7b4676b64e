// Stand-in for com.google.android.gms.tasks.OnSuccessListener (play-services-tasks).
package com.google.android.gms.tasks

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}
