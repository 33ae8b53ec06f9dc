// Stand-in for Flutter's FlutterApplication (the engine is not available here): a plain Application.
package io.flutter.app;

import android.app.Application;

/**
 * Flutter's version starts engine loading in onCreate; this one does not.
 */
public class FlutterApplication extends Application {
}
