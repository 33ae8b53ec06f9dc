/*
 * Interface whose post accepts any object as an event.
 */
package app.state

/** Receives app-wide events; the default ignores them. */
interface AppState {
    fun post(event: Any) {}
}
