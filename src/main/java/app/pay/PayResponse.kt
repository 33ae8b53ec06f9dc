/*
 * Sealed base holding a mutable, nullable pay code for the response classes.
 */
package app.pay

sealed class PayResponse(var payCode: Int?)
