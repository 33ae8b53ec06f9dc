/*
 * Adds the five app plugins to an engine, creating new instances on each call.
 */
package io.flutter.plugins;

import app.lifecycle.FlutterLifecyclePlugin;
import app.preload.PreloadPlugin;
import image.compress.ImageCompressPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import thumbnail.ThumbnailPlugin;
import track.flutter.TrackPlugin;

/** Adds the app's Flutter plugins to an engine. */
public final class GeneratedPluginRegistrant {
    /**
     * Each add attaches its plugin to the engine right away, so the onAttachedToEngine calls run
     * in this order.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new FlutterLifecyclePlugin());
        flutterEngine.getPlugins().add(new ImageCompressPlugin());
        flutterEngine.getPlugins().add(new ThumbnailPlugin());
        flutterEngine.getPlugins().add(new PreloadPlugin());
        flutterEngine.getPlugins().add(new TrackPlugin());
    }
}
