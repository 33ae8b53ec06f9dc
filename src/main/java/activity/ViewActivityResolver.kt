/*
 * Finds the Activity behind a ViewGroup by unwrapping its context chain, so each read of activity
 * does a fresh lookup.
 */
package activity

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup

/** AdContainer implementation that resolves Activity from a ViewGroup. */
class ViewActivityResolver(private val viewGroup: ViewGroup) : AdContainer {
    override val activity: Activity?
        get() = findActivity(viewGroup.context)

    /**
     * Application and Service contexts end the walk with null, while a ContextWrapper around an
     * Activity, such as a themed wrapper, unwraps to that Activity.
     */
    fun findActivity(context: Context): Activity? {
        var cur: Context? = context
        while (cur != null) {
            when (cur) {
                is Activity -> return cur
                is Application -> return null
                is Service -> return null
                is ContextWrapper -> cur = cur.baseContext
                else -> return null
            }
        }
        return null
    }
}
