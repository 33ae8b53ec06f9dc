/*
 * Holds a task's latest Result in a StateFlow, with Unit marking "no result yet", and exposes it
 * as flows that skip that marker. trySucceed and tryFail wrap values and go through tryEmitResult.
 * When leakGcEnabled is set, each emission schedules a reset to Unit after delayMs on the main
 * scope. SimpleResultFlow reads the same state but unwraps each Result, so a failure throws to the
 * collector.
 */
package app.flows

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

/**
 * 带结果的刷新通道 可以用于通知某个任务执行结果
 */
class ResultFlow<T>(private val leakGcEnabled: Boolean = false) {

	companion object {
		fun createEmpty(): ResultFlow<Any> {
			return ResultFlow()
		}
	}

	private val state: MutableStateFlow<Any> = MutableStateFlow(Unit)
	private val simpleLazy = lazy { SimpleResultFlow(this) }

	/**
	 * 当前结果 尚无结果时为null
	 */
	val completedResult get() = state.value.let { result -> if (result is Unit) null else result as? Result<T> }

	/**
	 *  简单实现 直接输出结果值 失败时抛出异常
	 */
	val simple by simpleLazy

	var delayMs = 3000L
		private set

	/**
	 * 开启后在延迟之后将状态重置为Unit 避免长期持有结果
	 */
	private fun afterEmitState() {
		if (leakGcEnabled) synchronized(jobHolder) {
			// Cancelling the pending reset restarts the countdown, so every new result stays
			// visible for a full delay.
			jobHolder.job?.cancel()
			jobHolder.job = jobHolder.scope.launch {
				delay(delayMs)
				state.tryEmit(Unit)
			}
		}
	}

	private val jobHolder = object {
		var job: Job? = null
		val scope: CoroutineScope by lazy { MainScope() }
	}

	fun cancelableStateChangedFlow(): Flow<Result<T>> = state.filterNot { it is Unit }.map { it as Result<T> }

	/**
	 * StateFlow replays its current value, so a result already present completes this flow at
	 * once.
	 */
	fun firstStateCompletedFlow(): Flow<Result<T>> = state.filterNot { it is Unit }.take(1).map { it as Result<T> }

	/**
	 * 发送结果 返回是否发送成功
	 */
	fun tryEmitResult(result: Result<T>): Boolean {
		afterEmitState()
		// MutableStateFlow.tryEmit never fails, and a Result equal to the current one reaches no
		// collector.
		return state.tryEmit(result)
	}

	/**
	 * A null exception becomes IllegalStateException("fail"), so a failure always carries a
	 * throwable.
	 */
	fun tryFail(e: Exception?): Boolean = tryEmitResult(Result.failure<T>(e ?: IllegalStateException("fail")))
	fun trySucceed(value: T): Boolean = tryEmitResult(Result.success(value))

	class SimpleResultFlow<T> constructor(private val upstream: ResultFlow<T>) {

		fun cancelableStateChanges(): Flow<T> =
			upstream.state.filterNot { it is Unit }.map { (it as Result<T>).getOrThrow() }

		fun firstStateCompleted(): Flow<T> =
			upstream.state.filterNot { it is Unit }.take(1).map { (it as Result<T>).getOrThrow() }
	}
}
