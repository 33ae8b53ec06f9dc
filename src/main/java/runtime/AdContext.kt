/*
 * scid is fixed for each context, while subScid can be reassigned.
 */
package runtime

/** The context of one ad request. */
interface AdContext {
    val scid: String
    var subScid: String
}
