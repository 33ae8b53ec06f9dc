/*
 * The shared harness. bootApp starts the local servers, gives the device an android id, routes
 * every message sent to Dart into the caller's list, installs the startup provider and builds
 * MainActivity through its lifecycle, keeping the controller in main. until and untilLater spin
 * the main looper with real sleeps in between, and untilLater also advances the looper clock so
 * delayed posts run. ignoreReply fails the test on an error reply.
 */
package testing

import android.os.Looper
import android.provider.Settings
import androidx.startup.InitializationProvider
import com.welletec.faceplus.MainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import server.LocalServer
import java.time.Duration

/** Boots the app as Android does, on a device with an android id, its servers local; collects what goes to Dart. */
fun bootApp(toDart: MutableList<String>): MainActivity {
    LocalServer.start()
    // Set before the activity is built, so anything reading the android id during boot sees it.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    // There is a single class-level listener slot, so each boot replaces the previous listener;
    // entries are stored as "channel method args".
    DartExecutor.listener = DartExecutor.Listener { channel, method, args -> synchronized(toDart) { toDart += "$channel $method $args" } }
    Robolectric.setupContentProvider(InitializationProvider::class.java)
    main = Robolectric.buildActivity(MainActivity::class.java).setup()
    return main.get()
}

/** The booted MainActivity's controller, to move it to the background and back. */
lateinit var main: ActivityController<MainActivity>

/** Runs the main thread until the condition holds (20 s at most). */
fun until(condition: () -> Boolean) {
    // 1000 rounds with a 20 ms sleep each give roughly 20 s of wall time before failing.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/** Lets time pass on the main thread, 100 ms of its clock a step, until the condition holds (60 s at most). */
fun untilLater(condition: () -> Boolean) {
    repeat(600) {
        // 600 steps of 100 ms add up to 60 s of looper time, with 12 s of real sleep on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/**
 * For dispatches whose reply the test does not read: success is ignored, while errors and
 * notImplemented fail.
 */
val ignoreReply = object : MethodChannel.Result {
    override fun success(result: Any?) {}
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = fail("error $errorCode")
    override fun notImplemented() = fail("not implemented")
}
