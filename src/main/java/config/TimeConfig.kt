/*
 * Fixed fallback lifetime for cached ads: 1800 × 1000 ms is 30 minutes.
 */
package config

object TimeConfig {
    /** How long a cached ad stays valid without a configured cache time, ms (the longest bid cache time). */
    fun getDefaultCacheTime(): Long = 1800 * 1000L
}
