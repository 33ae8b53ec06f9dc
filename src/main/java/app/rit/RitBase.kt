/*
 * Base type whose filter accepts every bundle unless a subclass overrides it.
 */
package app.rit

abstract class RitBase {
    open fun filter(bundle: Map<String, Any?>): Boolean = true
}
