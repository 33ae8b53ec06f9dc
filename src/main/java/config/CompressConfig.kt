/*
 * One global switch that Logger reads and the channel's showLog call sets.
 */
package config

/** Settings of the image compression plugin. */
object CompressConfig {
    var showLog = false
}
