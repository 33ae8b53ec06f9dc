/*
 * Shows a Fragment inside a bare host activity. start parks the fragment in a shared single-slot
 * holder and launches this activity, and onCreate takes it back out and adds it. The holder keeps
 * at most one pending target, so a second start before the first activity is created replaces the
 * earlier fragment. Access to the holder is synchronized, and its main-thread handler clears an
 * unclaimed target after eight seconds.
 */
package com.mc.gates.ad_turbo.manager.pop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.device.AppContext
import app.log.LogConfig
import app.log.Logger
import com.mc.gates.manager.ApiActivityMonitor

class PopContainerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // take empties the slot, so any later onCreate, including a recreation of this activity,
        // gets null and finishes.
        val target = holder.take()

        if (target !is Fragment) {
            logger.warn("create", "illegal target")
            finish()
            return
        }

        logger.debug("create", "target added")

        supportFragmentManager
            .beginTransaction()
            .apply {
                // The fragment is added by tag without a container id, so its view is not placed
                // in this activity's layout.
                add(target, "content")
                commit()
            }
    }


    private class PendingTargetHolder {
        private val handler by lazy { Handler(Looper.getMainLooper()) }

        private var target: Any? = null

        @Synchronized
        fun setPending(t: Any) {
            target = t

            // Drop the pending target if no activity picks it up in time
            handler.removeCallbacks(clearTask)
            // Rescheduling on each set restarts the eight-second window for the newest target.
            handler.postDelayed(clearTask, 8000L)
        }

        @Synchronized
        fun take(): Any? {
            // Once the target is handed out, the pending clear is no longer needed.
            handler.removeCallbacks(clearTask)

            val t = target
            target = null
            return t
        }

        private val clearTask = Runnable { clear() }

        @Synchronized
        private fun clear() {
            target = null
        }
    }

    companion object Launcher {

        private val holder =
            PendingTargetHolder()

        val appContext: Context
            get() {
                // Prefers the monitor's current activity, and falls back to the application
                // context when none is reported.
                return ApiActivityMonitor.instance.getCurrentActivity() ?: AppContext.context
            }


        fun start(context: Context, fragment: Fragment) {
            val intent = Intent(context, PopContainerActivity::class.java)
            if (context !is Activity) {
                // Starting an activity from a non-activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // The fragment is parked before startActivity, so it is already in place when onCreate
            // runs.
            holder.setPending(fragment)

            context.startActivity(intent)
        }


    }


    private val logger: Logger
        get() = LogConfig.withScope("pop:ca")


}
