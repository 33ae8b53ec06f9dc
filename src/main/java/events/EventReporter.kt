/*
 * start sends one "app_start" event with scope "app", type "foreground" and no params.
 */
package events

import gates.event.EventManager

/** Reports each start of the app in the foreground to the event listeners. */
object EventReporter {
    fun start() {
        EventManager.instance.send("app_start", "app", "foreground", emptyMap())
    }
}
