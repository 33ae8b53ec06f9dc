/*
 * Flutter plugin that bridges Dart to the PreloadManager singleton. On attach it saves the
 * application context and registers itself as handler of a method channel and an event channel.
 * Each method call is routed by name to the manager and answered at once. Listening on the event
 * channel hands the manager's event holder a sink, and cancelling hands it null. On detach both
 * handlers are cleared.
 */
package app.preload;

import android.content.Context;

import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Media preload for Dart: "init" (options), "preload" (URLs), "isPreloaded" (URL) and "cancelAll" on
 * channel "media_preload"; progress and results as events on "media_preload/events".
 */
public class PreloadPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    private MethodChannel channel;
    private EventChannel eventChannel;
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Saved for the init call, which passes it to the manager.
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), "media_preload");
        channel.setMethodCallHandler(this);
        eventChannel = new EventChannel(binding.getBinaryMessenger(), "media_preload/events");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handlers stops either channel from delivering calls to this plugin after
        // detach.
        channel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        PreloadManager manager = PreloadManager.getInstance();
        switch (call.method) {
            case "init":
                // The argument map goes through fromMap, so absent keys arrive as nulls, and a
                // missing map throws there.
                manager.init(context, PreloadMessages.PreloadOptions.fromMap(call.<Map<String, Object>>arguments()));
                result.success(null);
                break;
            case "preload":
                // Replies as soon as manager.preload returns; progress and results reach Dart
                // later as events, not through this reply.
                manager.preload(call.<List<String>>arguments());
                result.success(null);
                break;
            case "isPreloaded":
                result.success(manager.isPreloaded(call.<String>arguments()));
                break;
            case "cancelAll":
                manager.cancelAll();
                result.success(null);
                break;
            default:
                // An unknown method name gets notImplemented, which Dart sees as a
                // MissingPluginException.
                result.notImplemented();
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The sink given on listen is what the manager's event holder emits to; onCancel replaces
        // it with null.
        PreloadManager.getInstance().events.setSink(events);
    }

    @Override
    public void onCancel(Object arguments) {
        PreloadManager.getInstance().events.setSink(null);
    }
}
