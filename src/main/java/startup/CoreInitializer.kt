/*
 * init has an empty body, so calling it changes nothing.
 */
package startup

/** Start-up work that the application runs once DNSDK has its onCreate call. */
object CoreInitializer {
    fun init() {
    }
}
