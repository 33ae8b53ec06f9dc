/*
 * Error value of a code and message, with equality, hashing and text built from both.
 */
package ads

class AdError(private val code:Int, private val message:String) {

    companion object {

		val default: AdError = AdError(0, "")
    }

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is AdError) return false

		if (this.code != other.code) return false
		if (this.message != other.message) return false

		return true
	}

	override fun hashCode(): Int {
		var v = this.code
		// Mixes the same fields that equals compares, e.g. code 2 gives 62 plus the message hash.
		v = v * 31 + message.hashCode()
		return v
	}

	override fun toString(): String {
		return "AdError(code=${code}, message=${message})"
	}


}
