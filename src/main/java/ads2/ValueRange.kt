/*
 * The constructor takes max first, then min.
 */
package ads2

data class ValueRange(val max: Int, val min: Int)
