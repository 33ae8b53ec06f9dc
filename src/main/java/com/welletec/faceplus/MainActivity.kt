/*
 * Flutter host activity that draws edge to edge and removes the Android 12+ splash screen once it
 * may exit. It forwards create, pause and resume to DNSDK and puts a MethodChannel into
 * ChannelHolder when the engine is configured.
 */
package com.welletec.faceplus

import android.os.Build
import android.os.Bundle
import android.window.SplashScreenView
import androidx.core.view.WindowCompat
import app.channel.ChannelHolder
import com.brilavan.core.kinetic.api.DNSDK
import ui.ActivityHooks
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity(), ActivityHooks {

    override fun onCreate(savedInstanceState: Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The splash screen API exists from Android 12 (S) on. Setting the exit listener before
        // super.onCreate makes the activity responsible for removing the view, which happens at
        // once with no exit animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            splashScreen.setOnExitAnimationListener { v: SplashScreenView ->
                removeSplashView(v)
            }
        }
        super.onCreate(savedInstanceState)
        DNSDK.activityOnCreate(this)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Each engine configuration replaces the channel held in ChannelHolder.
        super.configureFlutterEngine(flutterEngine)
        // the app's own channel, by which pay results go to Dart
        ChannelHolder.methodChannel = MethodChannel(flutterEngine.dartExecutor, ChannelHolder.NAME)
    }

    private fun removeSplashView(v: SplashScreenView) {
        v.remove()
    }

    override fun onPause() {
        super.onPause()
        DNSDK.activityOnPause(this)
    }

    override fun onResume() {
        super.onResume()
        DNSDK.activityOnResume(this)
    }
}
