/*
 * Runs a background job that asks OpenTimeManager for the server time and schedules itself again
 * when the answer is not positive. enqueueWithDelay is the entry point for the worker and for
 * outside callers. It builds a one-time request that needs a network connection and enqueues it
 * under one unique name, so only one request is kept.
 */
package com.mc.gates.ad_api.manager.time.work

import android.app.AlarmManager
import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.device.AppContext
import app.time.OpenTimeManager
import java.util.concurrent.TimeUnit

class ServerTimeWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val time = OpenTimeManager.getInstance().requestServerTime()

        // A result of zero or less counts as a failure. The new attempt waits 5 * 60 * 1000 =
        // 300000 ms (five minutes), and this run still reports success.
        if (time <= 0) {
            enqueueWithDelay(5 * 60 * 1000L)
        }
        return Result.success()
    }

    companion object {
        /**
         * REPLACE under the fixed name drops any earlier unfinished request, so repeated calls
         * move the start time instead of stacking jobs.
         */
        fun enqueueWithDelay(delayInMillis: Long) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // 创建一次性工作请求，从现在开始延迟指定时间
            val workRequest = OneTimeWorkRequestBuilder<ServerTimeWorker>()
                .setConstraints(constraints)
                .setInitialDelay(delayInMillis, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    AlarmManager.INTERVAL_HOUR / 360,
                    TimeUnit.SECONDS
                )
                .build()


            // 使用唯一名称，避免重复任务
            WorkManager.getInstance(AppContext.context).enqueueUniqueWork(
                "ServerTimeWorker",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )

        }
    }
}
