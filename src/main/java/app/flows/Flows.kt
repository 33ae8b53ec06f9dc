/*
 * Collects a flow, passing each item to onEach and sending both upstream errors and exceptions
 * thrown by onEach to onError.
 */
package app.flows

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun <T> Flow<T>.collectBy(
    onError: suspend (Throwable) -> Unit = FlowPlugins.onErrorStub,
    onEach: suspend (T) -> Unit
) {
    try {
        catch { ex ->
            onError.invoke(ex)
        }.collect {
            onEach.invoke(it)
        }
    } catch (e: Throwable) {
        onError.invoke(e)
    }
}
