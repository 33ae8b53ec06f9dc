/*
 * Gives ad code the host activity of an ad, which may be null.
 */
package activity

import android.app.Activity

/** Where an ad is shown. */
interface AdContainer {
    val activity: Activity?
}
