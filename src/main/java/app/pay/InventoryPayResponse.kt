/*
 * Inventory payment result compared, hashed and printed by its construction-time pay code,
 * productId and errStr. Reassigning the base class's mutable payCode afterwards does not move it
 * between hash buckets.
 */
package app.pay

class InventoryPayResponse(
    payCode: Int? = null,
    val productId: Int? = null,
    val errStr: String?=null
): PayResponse(payCode){

    // Pay code as given at construction; later changes to [payCode] do not affect it
    private val createdPayCode = payCode

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InventoryPayResponse) return false
        if (createdPayCode != other.createdPayCode) return false
        if (productId != other.productId) return false
        if (errStr != other.errStr) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0, because the nullable hashCode() extension returns 0 for
        // null.
        var result = createdPayCode.hashCode()
        result = 31 * result + productId.hashCode()
        result = 31 * result + errStr.hashCode()
        return result
    }

    override fun toString(): String {
        return "InventoryPayResponse(payCode=$createdPayCode, productID=$productId, errStr=$errStr)"
    }
}
