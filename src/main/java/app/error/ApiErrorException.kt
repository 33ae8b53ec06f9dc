/*
 * A distinct ApiException subtype carrying the same code, message and cause.
 */
package app.error

class ApiErrorException(code: Int, message: String, cause: Throwable? = null) : ApiException(code, message, cause)
