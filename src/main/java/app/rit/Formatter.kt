/*
 * Maps the slot server's integer type codes to names, falling back to the number as text, and
 * formats prices given in cents.
 */
package app.rit

import java.util.Locale

/** Readable names of the slot server's type codes and prices. */
object Formatter {
    fun getRitType(rit: RitConfig): String = adType(rit.ritType)

    /** Space types 5 and 6 are the overlay spaces (splash / video, each with a second plaque). */
    fun spaceIdType(type: Int): String = when (type) {
        5 -> "splash_plaque"
        6 -> "video_plaque"
        else -> adType(type)
    }

    /**
     * An unknown code prints as the number itself, e.g. 7 gives "7". spaceIdType uses this map for
     * every code except 5 and 6, so 5 here means video, not splash_plaque.
     */
    fun adType(type: Int): String = when (type) {
        3 -> "splash"
        5 -> "video"
        9 -> "plaque"
        1 -> "msg"
        else -> type.toString()
    }

    /** Price in cents as yuan, e.g. 1234 gives "12.34". */
    fun formatPrice(price: Int): String = String.format(Locale.US, "%.2f", price / 100.0)
}
