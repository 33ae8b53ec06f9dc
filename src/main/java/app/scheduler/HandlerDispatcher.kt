/*
 * Declares a sealed coroutine dispatcher base that also implements Delay.
 */
package app.scheduler

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi

@OptIn(InternalCoroutinesApi::class)
sealed class HandlerDispatcher : CoroutineDispatcher(), Delay {
}
