package io.flutter.plugins;

import app.lifecycle.FlutterLifecyclePlugin;
import io.flutter.embedding.engine.FlutterEngine;
import track.flutter.TrackPlugin;

/** Adds the app's Flutter plugins to an engine. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new FlutterLifecyclePlugin());
        flutterEngine.getPlugins().add(new TrackPlugin());
    }
}
