/*
 * Only the scheme and host are swapped for the configured server.
 */
package app.settings

/**
 * The hosts that the code names can be pointed elsewhere (a local server in runs and tests) with the
 * setting "faceplus.server" (a base URL); unset, every URL stays as the code gives it.
 */
object Hosts {
    @JvmStatic
    fun resolve(url: String): String {
        val server = System.getProperty("faceplus.server") ?: return url
        // The scheme and host are cut off and the path kept, and the base loses its trailing
        // slashes, so the two join with a single slash.
        return server.trimEnd('/') + url.replaceFirst(Regex("^[a-zA-Z]+://[^/]*"), "")
    }
}
