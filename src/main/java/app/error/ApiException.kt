/*
 * An Exception that carries an integer code along with the message and optional cause.
 */
package app.error

open class ApiException(val code: Int, message: String, cause: Throwable? = null) : Exception(message, cause)
