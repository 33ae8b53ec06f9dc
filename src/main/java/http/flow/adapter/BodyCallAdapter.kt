/*
 * Turns a Retrofit call into a Flow that enqueues the call when collected, suspends until a
 * callback fires, and then emits a single value. A non-successful status or a missing body fails
 * the flow. With unitBody set, Unit is emitted instead of the body. Cancelling the collector
 * cancels the call.
 */
package http.flow.adapter

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine

internal class BodyCallAdapter<T : Any>(
    private val responseType: Type,
    private val unitBody: Boolean,
) : CallAdapter<T, Flow<T>> {
    override fun responseType(): Type = responseType
    override fun adapt(call: Call<T>): Flow<T> = flow {
        suspendCancellableCoroutine<T> { cont ->
            call.enqueue(object : Callback<T> {
                @Suppress("UNCHECKED_CAST")
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    val result: Result<T> = try {
                        // A non-successful status fails the flow with an HttpException that
                        // carries the response.
                        if (!response.isSuccessful) throw HttpException(response)
                        val v: T = if (unitBody) {
                            Unit as T
                        } else {
                            // A successful response with a null body fails with
                            // NullPointerException rather than emitting null.
                            response.body() ?: throw NullPointerException("Response body is null: $response")
                        }
                        Result.success(v)
                    } catch (t: Throwable) {
                        Result.failure(t)
                    }
                    cont.resumeWith(result)
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    cont.resumeWithException(t)
                }
            })
            // If the collector is cancelled while the call is in flight, the call is cancelled
            // too.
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
