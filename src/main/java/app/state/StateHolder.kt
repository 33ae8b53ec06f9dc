/*
 * An AppState implementation that declares no members of its own.
 */
package app.state

class StateHolder : AppState {

}
