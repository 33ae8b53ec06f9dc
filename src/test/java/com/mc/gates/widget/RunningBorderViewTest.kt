/*
 * Draws a RunningBorderView with native graphics in 200 by 100 activity content and checks its
 * animatable background. The border must be running once the view is attached, with an opaque
 * pixel at the edge and a transparent one in the middle. The edge pixel must change after 250 ms,
 * and the animation must stop whenever the view is hidden or removed.
 */
package com.mc.gates.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunningBorderViewTest {
    /**
     * Renders the view into a bitmap of its own size for pixel checks.
     */
    private fun snapshot(view: View) =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    @Test
    fun drawsAndTurnsItsBorderOnlyWhileShown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = RunningBorderView(activity)
        activity.setContentView(view, ViewGroup.LayoutParams(200, 100))
        shadowOf(Looper.getMainLooper()).idle()
        val border = view.background as Animatable
        assertTrue(border.isRunning)

        val first = snapshot(view)
        // (2, 50) lies at the left edge at mid height, inside the border; (100, 50) is the centre,
        // outside it.
        assertEquals(255, Color.alpha(first.getPixel(2, 50)))
        assertEquals(0, Color.alpha(first.getPixel(100, 50)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        // Only the edge colour is compared, so any animation step between the two snapshots
        // passes.
        assertNotEquals(first.getPixel(2, 50), snapshot(view).getPixel(2, 50))

        view.visibility = View.INVISIBLE
        assertFalse(border.isRunning)
        view.visibility = View.VISIBLE
        assertTrue(border.isRunning)
        // Replacing the content view detaches the border view, which must stop the animation as
        // well.
        activity.setContentView(View(activity))
        assertFalse(border.isRunning)
    }
}
