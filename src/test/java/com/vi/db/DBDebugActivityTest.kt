/*
 * Opens the DB debug activity and clicks its button to show the dialog, then checks the box and
 * confirms. The stored flag must then be 1, and a log line must report it. Reopening shows the box
 * checked. Unchecking and cancelling must close the dialog and leave the flag at 1, and the next
 * opening must show the box checked again.
 */
package com.vi.db

import android.os.Looper
import android.widget.CheckBox
import com.brilavan.core.kinetic.common.param.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DBDebugActivityTest {
    @Test
    fun confirmStoresTheBoxAndCancelLeavesTheFlag() {
        val activity = Robolectric.buildActivity(DBDebugActivity::class.java).setup().get()
        val button = activity.findViewById<android.view.View>(R.id.videbug_btn1)

        button.performClick()
        // The dialog opened by the click is taken from the shadow, and the box below is looked up
        // in it.
        val dialog = ShadowDialog.getLatestDialog()
        val box = dialog.findViewById<CheckBox>(R.id.dialog_dbdebug_radio)
        assertFalse(box.isChecked)
        box.performClick()
        assertEquals("db模式打开", box.text)
        dialog.findViewById<android.view.View>(R.id.dialog_dbdebug_true).performClick()
        assertEquals(1, Utils.getDB())
        // Runs the work posted to the main thread, which the log check below relies on.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("db debug:1", ShadowLog.getLogsForTag("DBDebugActivity").last().msg)

        // unchecking then cancelling keeps the flag, and the next open shows the stored state
        button.performClick()
        // The earlier box reference is read again, so the reopened dialog is the same instance,
        // and its box shows the stored flag.
        assertTrue(box.isChecked)
        box.performClick()
        dialog.findViewById<android.view.View>(R.id.dialog_dbdebug_cancel).performClick()
        assertFalse(dialog.isShowing)
        // The cancel leaves the stored flag unchanged at 1.
        assertEquals(1, Utils.getDB())
        button.performClick()
        assertTrue(box.isChecked)
    }
}
