/*
 * Mutable holder of the id server's answer; each field defaults to empty or zero, and adParams
 * starts null.
 */
package app.params

/** The attribution id bundle that the id server answers for a device. */
class IdBundle {
    var distinctId: String = ""
    var adParams: AdParams? = null
    var installTime: Long = 0L
    var installCount: Int = 0
    var activeTime: Int = 0
    var isInstallUnknown: Boolean = false
    var serverTime: Long = 0L
    var trackingType: String = ""
}
