/*
 * Holds the app's channel name and the MethodChannel instance, which is null until set.
 */
package app.channel

import io.flutter.plugin.common.MethodChannel

/** The app's own method channel to Dart, registered on the engine by MainActivity. */
object ChannelHolder {
    const val NAME = "com.welletec.faceplus/channel"

    var methodChannel: MethodChannel? = null
}
