/*
 * Gson model of one ad position from the configuration: name, strategy and strategys come from
 * JSON, while strategyList is @Transient, so Gson skips it and it stays empty until set elsewhere.
 */
package ads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdPosition {
    @Expose
    @SerializedName("rate")
    private var rate = 0

    @Expose
    @SerializedName("extraparam")
    private lateinit var extraParam: ExtraParam

    @Expose
    @SerializedName("name")
    var name = ""
        private set

    @Expose
    @SerializedName("type")
    private var type = ""

    @Expose
    @SerializedName("strategy")
    var strategy = ""

    @Expose
    @SerializedName("strategys")
    var strategys = ""
        private set

    @Transient
    var strategyList: List<String> = emptyList()
}
