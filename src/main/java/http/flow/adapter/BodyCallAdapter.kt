package http.flow.adapter

import java.lang.reflect.Type

import kf.b_2
import kf.c_2
import kf.d_2
import kf.j_2
import kf.t_2

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine

internal class BodyCallAdapter<T : Any>(
    private val responseType: Type,
    private val unitBody: Boolean,
) : c_2<T, Flow<T>> {
    override fun a(): Type = responseType
    /**
     * Cold flow: each collection runs this block again and emits exactly one value before
     * completing.
     */
    override fun b(call: b_2<T>): Flow<T> = flow {
        suspendCancellableCoroutine<T> { cont ->
            call.g(object : d_2<T> {
                @Suppress("UNCHECKED_CAST")
                override fun b(call: b_2<T>, response: t_2<T>) {
                    // Failures are caught into a Result, so every outcome, including the null-body
                    // error, reaches the coroutine through resumeWith instead of escaping the
                    // callback.
                    val result: Result<T> = try {
                        if (!response.d()) throw j_2(response)
                        val v: T = if (unitBody) {
                            // unitBody must only be true when T is Unit; the unchecked cast
                            // succeeds at runtime either way, and the body is never read.
                            Unit as T
                        } else {
                            response.a() ?: throw NullPointerException("Response body is null: $response")
                        }
                        Result.success(v)
                    } catch (t: Throwable) {
                        Result.failure(t)
                    }
                    cont.resumeWith(result)
                }

                override fun a(call: b_2<T>, t: Throwable) {
                    cont.resumeWithException(t)
                }
            })
            // Cancelling the collector cancels the call; the handler swallows exceptions because
            // it must not throw.
            cont.invokeOnCancellation {
                try {
                    call.cancel()
                } catch (e: Exception) {
                    // failures while cancelling the call are ignored
                }
            }
        }.let { body -> emit(body) }
    }
}
