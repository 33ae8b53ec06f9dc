/*
 * Tracks activities and process foreground state, and forwards every activity lifecycle event to a
 * list of extra callbacks. register installs two things: activity lifecycle callbacks on the
 * Application, and an observer on ProcessLifecycleOwner. Each activity event first updates
 * currentActivity or the created and resumed sets, then forwards the event. Forwarded callbacks
 * therefore already see the updated state. Foreground state is published as LiveData, driven by
 * the process ON_START and ON_STOP events.
 */
package com.mc.gates.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.collection.ArraySet

class ApiActivityMonitor private constructor() {
    /**
     * When true, each lifecycle event is logged under the gates:activity tag.
     */
    var debug = false
    /**
     * Extra listeners are called in insertion order on every activity event.
     */
    private val callbacks = ArrayList<Application.ActivityLifecycleCallbacks>()

    private var currentActivity: Activity? = null
    /**
     * Holds each activity from onActivityCreated until onActivityDestroyed.
     */
    private val createdActivities = ArraySet<Activity>()
    /**
     * Holds each activity from onActivityResumed until onActivityPaused.
     */
    private val resumedActivities = ArraySet<Activity>()

    /**
     * Stays false until the process first reaches ON_START.
     */
    private val foregroundData = MutableLiveData<Boolean>(false)

    /**
     * Each call adds fresh observer instances. A second call would make every event update state
     * and forward twice.
     */
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(LifecycleCallbacks())
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleChecker())
    }

    /**
     * Returned as read-only LiveData, so only the monitor changes the value.
     */
    fun getForeground(): LiveData<Boolean> {
        return foregroundData
    }

    fun getCurrentActivity(): Activity? {
        return currentActivity
    }

    /**
     * Returns the backing list itself rather than a copy, so additions take effect from the next
     * event.
     */
    fun getCallbacks(): MutableList<Application.ActivityLifecycleCallbacks> {
        return callbacks
    }

    private inner class LifecycleChecker : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onAppBackground() {
            if (debug) Log.d("gates:activity", "onAppBackground")
            // postValue hands the update to the main thread. If several posts arrive before it
            // runs, observers see only the last value.
            foregroundData.postValue(false)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onAppForeground() {
            if (debug) Log.d("gates:activity", "onAppForeground")
            foregroundData.postValue(true)
        }
    }

    private inner class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (debug) Log.d("gates:activity", "onActivityCreated, $activity")
            createdActivities.add(activity)

            // Forwarded callbacks must not change the list during dispatch, because ArrayList's
            // iterator throws ConcurrentModificationException on modification.
            val iterator = callbacks.iterator()

            while (iterator.hasNext()) {
                iterator.next().onActivityCreated(activity, savedInstanceState)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            if (debug) Log.d("gates:activity", "onActivityStarted, $activity")

            val iterator = callbacks.iterator()

            while (iterator.hasNext()) {
                iterator.next().onActivityStarted(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if (debug) Log.d("gates:activity", "onActivityResumed, $activity")
            // The latest resumed activity becomes current. Example: if A resumes, then B resumes,
            // then A stops, B stays current.
            currentActivity = activity
            resumedActivities.add(activity)

            val iterator = callbacks.iterator()

            while (iterator.hasNext()) {
                iterator.next().onActivityResumed(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (debug) Log.d("gates:activity", "onActivityPaused, $activity")
            // Pausing removes the activity from the resumed set but keeps currentActivity, which
            // may still point to it until it stops.
            resumedActivities.remove(activity)

            val iterator = callbacks.iterator()

            while (iterator.hasNext()) {
                iterator.next().onActivityPaused(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (debug) Log.d("gates:activity", "onActivityStopped, $activity")
            // The field is cleared only if the stopping activity is the current one, so stopping
            // an older activity leaves a newer current one in place.
            if (currentActivity == activity) {
                currentActivity = null
            }

            val iterator = callbacks.iterator()

            while (iterator.hasNext()) {
                iterator.next().onActivityStopped(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            if (debug) Log.d("gates:activity", "onActivitySaveInstanceState, $activity")

            val iterator = callbacks.iterator()

            while (iterator.hasNext()) {
                iterator.next().onActivitySaveInstanceState(activity, outState)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (debug) Log.d("gates:activity", "onActivityDestroyed, $activity")
            // Uses the same check as onActivityStopped, then drops the activity from the created
            // set.
            if (currentActivity == activity) {
                currentActivity = null
            }
            createdActivities.remove(activity)

            val iterator = callbacks.iterator()

            while (iterator.hasNext()) {
                iterator.next().onActivityDestroyed(activity)
            }
        }
    }

    companion object {
        /**
         * lazy creates the single instance on first access, with synchronized initialisation by
         * default.
         */
        val instance: ApiActivityMonitor by lazy { ApiActivityMonitor() }
    }
}
