/*
 * Both members have no-op defaults: fillBundle returns false and putParam ignores its input.
 */
package ads

/** Writes an ad's event parameters into an event bundle. */
interface BundleSerializable {
    fun fillBundle(bundle: MutableMap<String, Any>): Boolean = false

    fun putParam(key: String, v: String) {}
}
