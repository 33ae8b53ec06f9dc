/*
 * Gson model of one ad unit: only @Expose fields are filled from their JSON keys, and the bidding
 * flag is kept as a string.
 */
package ads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdUnit() {
	@Expose @SerializedName("code") private var code: String? = null
	
	@Expose @SerializedName("ecpm") private var ecpm: Int = 0
	
	@Expose @SerializedName("bidding") private var bidding: String? = null
	
	@Expose @SerializedName("type") private var type: String? = null
	
	@Expose @SerializedName("priority") private var priority: Int = 0
	
	@Expose @SerializedName("unit_id") private var unitId: String? = null
	
	@Expose @SerializedName("sid") private var sid: String? = null
	
	fun getCode() = code
	
	fun getEcpm() = ecpm
	
	fun getSid() = sid
	
	fun getType() = type
	
	/**
	 * Only the exact string "1" counts as bidding, so null or any other value means a priority
	 * unit.
	 */
	fun isBidding() = bidding == "1"
	
}
