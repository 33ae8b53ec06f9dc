/*
 * Holds an ad space's settings read from JSON, including its list of RitInfo entries and its group
 * rules.
 */
package app.rit

import com.google.gson.annotations.SerializedName
import org.json.JSONArray

class SpaceConfig {
    @SerializedName("space_id")
    var spaceId: String = ""
        private set

    @SerializedName("space_id_name")
    var spaceName: String = ""
        private set

    @SerializedName("space_id_type")
    var spaceIdType: Int = 0
        private set

    @SerializedName("ad_module_name")
    var adModuleName: String = ""
        private set

    @SerializedName("space_request_id")
    var spaceRequestId: String = ""
        private set

    @SerializedName("rit_group_rule")
    private var ritGroupRule: List<String> = emptyList()

    /**
     * Stays null when rit_group is absent from the JSON.
     */
    @SerializedName("rit_group")
    var ritGroup: List<RitInfo>? = null
        private set

    fun isNativeType(): Boolean {
        // True only for type values 5 and 6.
        return spaceIdType == 5 || spaceIdType == 6
    }

    /**
     * Re-encodes the rule list as JSON array text, so the rules a and b give ["a","b"] and an
     * empty list gives [].
     */
    fun getRitGroupRuleJson(): String {
        val jsonArray = JSONArray()
        for (str in ritGroupRule) {
            jsonArray.put(str)
        }
        return jsonArray.toString()
    }

    companion object
}
