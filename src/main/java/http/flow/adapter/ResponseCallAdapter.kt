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

internal class ResponseCallAdapter<T : Any>(
    private val responseType: Type,
) : CallAdapter<T, Flow<Response<T>>> {

    override fun responseType(): Type = responseType
    /**
     * Cold flow: each collection runs this block again and emits one response before completing.
     */
    override fun adapt(call: Call<T>): Flow<Response<T>> = flow {
        suspendCancellableCoroutine<Response<T>> { cont ->
            call.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // The HttpException thrown below is caught here and delivered through resumeWith, so it
                    // fails the flow rather than escaping the callback.
                    val result: Result<Response<T>> = try {
                        // When response.isSuccessful is false the flow fails with HttpException instead of emitting
                        // the response.
                        if (!response.isSuccessful) throw HttpException(response)
                        Result.success(response) // the whole response is emitted, not only its body
                    } catch (t: Throwable) {
                        Result.failure(t)
                    }
                    cont.resumeWith(result)
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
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
