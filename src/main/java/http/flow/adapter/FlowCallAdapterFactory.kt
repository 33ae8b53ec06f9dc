/*
 * Retrofit asks each factory in turn. This one answers only for Flow return types and picks its
 * adapter by the Flow's type argument.
 */
package http.flow.adapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlinx.coroutines.flow.Flow
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

/** Lets Retrofit services return Flow<T> (the body) or Flow<Response<T>>. */
class FlowCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null tells Retrofit to try the next factory.
        if (getRawType(returnType) != Flow::class.java) return null
        val type = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(type) == Response::class.java) {
            // Flow<Response<User>> gets a ResponseCallAdapter for User. Flow<User> gets a
            // BodyCallAdapter for User with false, and only Flow<Unit> gets true.
            return ResponseCallAdapter<Any>(getParameterUpperBound(0, type as ParameterizedType))
        }
        return BodyCallAdapter<Any>(type, type == Unit::class.java)
    }
}
