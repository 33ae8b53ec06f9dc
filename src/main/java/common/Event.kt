/*
 * Generic carrier that pairs a numeric code and a message with a typed payload.
 */
package common

class Event<T>(val code: Int, val msg: String, val data: T)
