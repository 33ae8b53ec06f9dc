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

internal class ResponseCallAdapter<T : Any>(
    private val responseType: Type,
) : c_2<T, Flow<t_2<T>>> {

    override fun a(): Type = responseType
    /**
     * Cold flow: each collection runs this block again and emits one response before completing.
     */
    override fun b(call: b_2<T>): Flow<t_2<T>> = flow {
        suspendCancellableCoroutine<t_2<T>> { cont ->
            call.g(object : d_2<T> {
                override fun b(call: b_2<T>, response: t_2<T>) {
                    // The j_2 thrown below is caught here and delivered through resumeWith, so it
                    // fails the flow rather than escaping the callback.
                    val result: Result<t_2<T>> = try {
                        // When response.d() is false the flow fails with j_2 instead of emitting
                        // the response.
                        if (!response.d()) throw j_2(response)
                        Result.success(response) // the whole response is emitted, not only its body
                    } catch (t: Throwable) {
                        Result.failure(t)
                    }
                    cont.resumeWith(result)
                }

                override fun a(call: b_2<T>, t: Throwable) {
                    cont.resumeWithException(t)
                }
            })
            // Cancelling the collector cancels the call; cancel errors are swallowed so the
            // handler never throws.
            cont.invokeOnCancellation {
                try {
                    call.cancel()
                } catch (e: Exception) {
                    // failures while cancelling the call are ignored
                }
            }
        }.let { resp -> emit(resp) }
    }
}
