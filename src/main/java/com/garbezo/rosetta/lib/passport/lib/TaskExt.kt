/*
 * Kotlin extensions let callers register Task success, failure, completion and cancel callbacks as
 * lambdas on a chosen executor. Each one wraps the lambda in the matching Play services listener
 * interface and returns the same task, so calls can be chained.
 */
package com.garbezo.rosetta.lib.passport.lib

import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

fun <TResult> Task<TResult>.addOnSuccessListener(
    executor: Executor,
    listener: (TResult) -> Unit
): Task<TResult> {
    // Wrapping the lambda explicitly makes this call resolve to the Task member method, not
    // recurse into this extension.
    return this.addOnSuccessListener(executor, OnSuccessListener(listener))
}

fun <TResult> Task<TResult>.addOnFailureListener(
    executor: Executor,
    listener: (Exception) -> Unit
): Task<TResult> {
    return this.addOnFailureListener(executor, OnFailureListener(listener))
}

fun <TResult> Task<TResult>.addOnCompleteListener(
    executor: Executor,
    listener: (Task<TResult>) -> Unit
): Task<TResult> {
    return this.addOnCompleteListener(executor, OnCompleteListener(listener))
}

fun <TResult> Task<TResult>.addOnCanceledListener(
    executor: Executor,
    listener: () -> Unit
): Task<TResult> {
    return this.addOnCanceledListener(executor, OnCanceledListener(listener))
}
