/*
 * Holds the ad configuration that Gson parses from JSON, with each field bound to its JSON key by
 * @SerializedName. Each field is also marked @Expose, so a Gson that requires that annotation
 * still reads it. Every setter is private. Of these fields, only strategies, adSources,
 * adPositions and md5 can be read from outside.
 */
package ads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdConfigResponse {
    /** 过期时间 */
    @Expose
    @SerializedName("expires")
    private var expires = 0

    /** 代码 */
    @Expose
    @SerializedName("code")
    private var code = 0

    /** 策略列表 */
    @Expose
    @SerializedName("strategys")
    var strategies: MutableList<Strategy>? = null
        /**
         * Null when the JSON has no strategys key, so readers must handle null as well as an empty
         * list.
         */
        private set

    @Expose
    @SerializedName("limit")
    private var limit: Limit? = null

    @Expose
    @SerializedName("userInterval")
    private var userInterval = 0

    /** 服务器返回消息 */
    @Expose
    @SerializedName("message")
    private var message: String? = null

    /** 是否新用户 */
    @Expose
    @SerializedName("isNewUser")
    private var isNewUser = 0

    /** 广告源 */
    @Expose
    @SerializedName("adSources")
    var adSources: MutableList<AdSource>? = null
        private set

    /** 广告位 */
    @Expose
    @SerializedName("adPositions")
    var adPositions: MutableList<AdPosition>? = null
        private set

    /** 是否自动优化 */
    @Expose
    @SerializedName("autoOpt")
    private var autoOpt = 0

    /** 配置id */
    @Expose
    @SerializedName("sid")
    private var sid: String? = null

    /** 配置MD5值 */
    @Expose
    @SerializedName("md5")
    var md5: String? = null
        private set

    companion object {
        init {
            AdConfigResponse()
        }
    }
}
