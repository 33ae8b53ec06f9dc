/*
 * Chooses how to attach a suppressed exception by reading the Android API level once through
 * reflection.
 */
package app.compat

import platform.SuppressStrategy

/**
 * [SuppressStrategy] that uses [Throwable.addSuppressed] when the API level is 19 or higher, or unknown.
 */
open class SuppressAwareHandler : SuppressStrategy() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeastApi(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    /**
     * A null level, meaning the lookup failed or returned zero or less, counts as new enough.
     */
    private fun isAtLeastApi(level: Int) = SdkVersion.SDK_INT.let { it == null || it >= level }

    private object SdkVersion {
        @JvmField
        val SDK_INT: Int? = try {
            // Reflection keeps this code usable where android.os.Build is absent.
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (ignore: Throwable) {
            null
        }.takeIf { it != null && it > 0 }
    }
}
