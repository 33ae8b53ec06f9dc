/*
 * Lists the activities declared in the app's manifest whose class names contain ".plugin.stubs".
 * It requires exactly 15 of them, and starts each one to check that its content view holds exactly
 * one child.
 */
package com.garreza.image6.app.plugin

import android.app.Activity
import android.content.pm.PackageManager
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StubActivitiesTest {
    @Test
    fun eachDeclaredStubOpensWithItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        val stubs = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
            .activities!!.map { it.name }.filter { it.contains(".plugin.stubs") }
        assertEquals(15, stubs.size)
        for (name in stubs) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            // The activity name is the failure message, so a failing stub is identified.
            assertEquals(name, 1, content.childCount)
        }
    }
}
