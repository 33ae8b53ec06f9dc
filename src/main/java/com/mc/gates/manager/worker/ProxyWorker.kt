/*
 * Runs an ILoopWorker implementation, named only by its class name, as a WorkManager job and can
 * re-enqueue it as a loop. enqueueWorker puts the class name into the input data and enqueues
 * one-time work, using that name as the unique work name. doWork creates the class by reflection,
 * runs work(), reports the result through onWorkResult and maps it to success or failure. If an
 * instance was created and its loop is enabled, the finally block schedules the same class again
 * through startWorker.
 */
package com.mc.gates.manager.worker

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.device.AppContext
import callback.Callback
import java.util.concurrent.TimeUnit
import loop.ILoopWorker

class ProxyWorker(context: Context , params: WorkerParameters) : CoroutineWorker(
    context , params
) {
    companion object {

        /**
         * Default entry point, also used by doWork to reschedule; it passes applyConstraints as
         * the callback that configures the builder.
         */
        fun <T : ILoopWorker> startWorker(clazz: Class<T> , delay: Long) {
            enqueueWorker(clazz , delay) {
                applyConstraints(it)
            }
        }

        /**
         * The unique work name is the class name and the policy is REPLACE, so enqueueing a class
         * that is still pending replaces the earlier request. For example, a call with delay 5000
         * and then one with 1000 leaves only the 1000 ms request.
         */
        fun <T : ILoopWorker> enqueueWorker(clazz: Class<T> , delay: Long , constraintsCallback: Callback<Constraints.Builder>) {
            val constraints = Constraints.Builder().run {
                constraintsCallback.accept(this)
                build()
            }
            val clazzName = clazz.name
            Log.i("ProxyWorker" , "startWorker, clazzName:${clazzName} delay:${delay}")
            // This key must match the one doWork reads back.
            val data = Data.Builder().putString("key_clazz_name" , clazzName).build()
            val request = OneTimeWorkRequestBuilder<ProxyWorker>().setConstraints(constraints)
                .setInitialDelay(delay , TimeUnit.MILLISECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL , 10000L , TimeUnit.SECONDS)
                .setInputData(data).build()
            WorkManager.getInstance(AppContext.app).enqueueUniqueWork(clazzName , ExistingWorkPolicy.REPLACE , request)
        }

        private fun applyConstraints(builder: Constraints.Builder) {

        }
    }

    /**
     * Any failure to resolve or create the class returns failure, and proxyWorker then stays null,
     * so nothing is rescheduled.
     */
    override suspend fun doWork(): Result {
        var proxyWorker: ILoopWorker? = null
        try {
            val clazzName = inputData.getString("key_clazz_name")
            if (clazzName.isNullOrEmpty()) {
                Log.i("ProxyWorker" , "doWork error: clazzName is null")
                return Result.failure()
            }
            // An unknown name makes forName throw, which is caught below; the cast does no
            // checking, which is why isAssignableFrom runs next.
            val iLoopWorkerClass: Class<ILoopWorker> = Class.forName(clazzName) as Class<ILoopWorker>
            val superIloopWorkerClass = ILoopWorker::class.java
            if (!superIloopWorkerClass.isAssignableFrom(iLoopWorkerClass)) {
                Log.i("ProxyWorker" , "doWork error: clazz:$iLoopWorkerClass not superclass ILoopWorker")
                return Result.failure()
            }
            // Needs a no-argument constructor; without one it throws and the catch returns
            // failure.
            val newInstance = iLoopWorkerClass.newInstance()
            if (newInstance !is ILoopWorker) {
                Log.i("ProxyWorker" , "doWork error: newInstance error")
                return Result.failure()
            }
            // Set before work() runs, so the finally block can reschedule even when work() throws.
            proxyWorker = newInstance
            val workResult = newInstance.work()//执行工作
            Log.i("ProxyWorker" , "doWork: workResult:$workResult")
            newInstance.onWorkResult(workResult)//关于工作的结果通知回调
            return if (workResult) Result.success() else Result.failure()
        } catch (e: Throwable) {
            e.printStackTrace()
            return Result.failure()
        } finally {
            // Runs after success, failure or an exception and always passes true to
            // nextLoopInterval. The extra millisecond keeps the delay above zero: if getLoopDelay
            // returns 60000, the next run is enqueued 60001 ms later.
            proxyWorker?.takeIf {
                it.isLoopEnabled()
            }?.apply {
                val loopInterval = this.nextLoopInterval(true)
                val clazz = this.javaClass
                val nextLoopTime = getLoopDelay(loopInterval) + 1L
                startWorker(clazz , nextLoopTime);
            }
        }
    }
}
