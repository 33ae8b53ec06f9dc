/*
 * Payment result whose equals, hashCode and toString rely on the pay code frozen at construction,
 * plus productId and errStr. This keeps it stable as a map key even if payCode is reassigned
 * later.
 */
package app.pay

class WxPayResponse(
    payCode: Int? = null,
    val productId: Int? = null,
    val errStr: String?=null
): PayResponse(payCode){

    // Pay code as given at construction; later changes to [payCode] do not affect it
    private val createdPayCode = payCode

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WxPayResponse) return false
        if (createdPayCode != other.createdPayCode) return false
        if (productId != other.productId) return false
        if (errStr != other.errStr) return false

        return true
    }

    override fun hashCode(): Int {
        // Nulls hash to 0, so for example payCode 1 with the other fields null gives (31*1+0)*31+0
        // = 961.
        var result = createdPayCode.hashCode()
        result = 31 * result + productId.hashCode()
        result = 31 * result + errStr.hashCode()
        return result
    }

    override fun toString(): String {
        return "WxPayResponse(payCode=$createdPayCode, productID=$productId, errStr=$errStr)"
    }


}
