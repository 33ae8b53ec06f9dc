/*
 * Glide.get builds Glide's singleton on its first call, so start only forces that set-up.
 */
package image

import app.device.AppContext
import com.bumptech.glide.Glide

/** Starts the image library (Glide) when the app comes to the foreground. */
object ImageSetup {
    fun start() {
        Glide.get(AppContext.context)
    }
}
