/*
 * Pairs an id bundle with its JSON user properties; both start null.
 */
package app.params

import org.json.JSONObject

/** An id bundle and the user properties built from it. */
class IdBundleResult {
    var bundle: IdBundle? = null
    var params: JSONObject? = null
}
