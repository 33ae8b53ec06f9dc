/*
 * Relays the six lifecycle events of whatever LifecycleOwner it is added to into Dart over the
 * given MethodChannel. Each callback logs the event and invokes a channel method named after it,
 * with null arguments and no result handler.
 */
package com.mitavik.flutter_application_lifecycle

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.flutter.plugin.common.MethodChannel

class AppLifecycleOwner(private val channel: MethodChannel) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        // The default DefaultLifecycleObserver implementations are empty, so calling super first
        // only fixes the order relative to the log line and the channel call.
        super.onCreate(owner)
        Log.d("AppLifecycleOwner", "onCreate")
        channel.invokeMethod("onCreate", null)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Log.d("AppLifecycleOwner", "onStart")
        channel.invokeMethod("onStart", null)
    }


    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        Log.d("AppLifecycleOwner", "onResume")
        channel.invokeMethod("onResume", null)
    }


    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        Log.d("AppLifecycleOwner", "onPause")
        channel.invokeMethod("onPause",null)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Log.d("AppLifecycleOwner", "onStop")
        channel.invokeMethod("onStop", null)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Log.d("AppLifecycleOwner", "onDestroy")
        channel.invokeMethod("onDestroy", null)
    }
}
