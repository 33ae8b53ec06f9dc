/*
 * Holds ad attribution and device values keyed by JSON names through @SerializedName, each marked
 * @Expose for a Gson set to use only exposed fields. Every setter is private and nothing here
 * assigns a value, so outside this class the fields can only be filled by reflection, as Gson does
 * when deserializing. Four derived getters choose between a primary id or name and its fallback. A
 * single shared instance lives in the companion object.
 */
package app.params

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdParams {

    /**  复写广告平台的值 */
    @Expose
    @SerializedName("source_promotion_platform")
    var sourcePromotionPlatform = ""
        private set

    /**
     * Empty is the default, so this is true until a platform value has been read in.
     */
    val isSourcePromotionPlatformEmpty get() = sourcePromotionPlatform.isNullOrEmpty()

    /** promotion_id */
    @Expose
    @SerializedName("promotion_id")
    private var promotionId = ""

    /** aid*/
    @Expose
    @SerializedName("aid")
    private var aid = ""
    /**
     * Takes promotion_id unless it is empty or "0", then aid if non-empty, else "". For example
     * promotionId "0" with aid "55" gives "55"; both empty gives "".
     */
    val promotionIdOrAid get() = promotionId.takeIf { !it.isNullOrEmpty() && it != "0" } ?: aid.takeIf { !it.isNullOrEmpty() } ?: ""


    /** project_id  */
    @Expose
    @SerializedName("project_id")
    private var projectId = ""

    /** campaign_id */
    @Expose
    @SerializedName("campaign_id")
    private var campaignId = ""

    /**
     * Same rule for project_id over campaign_id: a project id of "0" falls through to campaign_id.
     */
    val projectIdOrCampaignId get() = projectId.takeIf { !it.isNullOrEmpty() && it != "0" } ?: campaignId.takeIf { !it.isNullOrEmpty() } ?: ""


    /** promotion_name */
    @Expose
    @SerializedName("promotion_name")
    private var promotionName = ""

    /** aid_name */
    @Expose
    @SerializedName("aid_name")
    private var aidName = ""
    /**
     * Same rule for names, so a promotion name of exactly "0" also counts as missing.
     */
    val promotionNameOrAidName get() = promotionName.takeIf { !it.isNullOrEmpty() && it != "0" } ?: aidName.takeIf { !it.isNullOrEmpty() } ?: ""

    /** project_name    */
    @Expose
    @SerializedName("project_name")
    private var projectName = ""

    /** campaign_name */
    @Expose
    @SerializedName("campaign_name")
    private var campaignName = ""

    /**
     * Same rule again: project_name wins unless empty or "0", then campaign_name, then "".
     */
    val projectNameOrCampaignName get() = projectName.takeIf { !it.isNullOrEmpty() && it != "0" } ?: campaignName.takeIf { !it.isNullOrEmpty() } ?: ""

    /** mid_1    */
    @Expose
    @SerializedName("mid_1")
    private var mid1 = ""

    /** mid_2    */
    @Expose
    @SerializedName("mid_2")
    private var mid2 = ""

    /** mid_3    */
    @Expose
    @SerializedName("mid_3")
    private var mid3 = ""

    /** mid_4    */
    @Expose
    @SerializedName("mid_4")
    private var mid4 = ""

    /** mid_5    */
    @Expose
    @SerializedName("mid_5")
    private var mid5 = ""

    /** request_id */
    @Expose
    @SerializedName("request_id")
    private var requestId = ""

    /** sl*/
    @Expose
    @SerializedName("sl")
    private var sl = ""

    /** cid*/
    @Expose
    @SerializedName("cid")
    var cid = ""
        private set

    /** cid_name*/
    @Expose
    @SerializedName("cid_name")
    var cidName = ""
        private set

    /** ctype*/
    @Expose
    @SerializedName("ctype")
    var ctype = ""
        private set

    /** union_site*/
    @Expose
    @SerializedName("union_site")
    var unionSite = ""
        private set

    /** csite*/
    @Expose
    @SerializedName("csite")
    var csite = ""
        private set

    /** caid  */
    @Expose
    @SerializedName("caid")
    private var caid = ""

    /** convert_id */
    @Expose
    @SerializedName("convert_id")
    private var convertId = ""

    /** advertiser_id */
    @Expose
    @SerializedName("advertiser_id")
    var advertiserId = ""
        private set

    /** imei */
    @Expose
    @SerializedName("imei")
    private var imei = ""

    /** idfa*/
    @Expose
    @SerializedName("idfa")
    private var idfa = ""

    /** idfa_md_5 */
    @Expose
    @SerializedName("idfa_md_5")
    private var idfaMd5 = ""

    /** android_id */
    @Expose
    @SerializedName("android_id")
    private var androidId = ""

    /** oaid */
    @Expose
    @SerializedName("oaid")
    private var oaid = ""

    /** oaid_md_5 */
    @Expose
    @SerializedName("oaid_md_5")
    private var oaidMd5 = ""

    /** model */
    @Expose
    @SerializedName("model")
    private var model = ""

    /** os*/
    @Expose
    @SerializedName("os")
    private var os = ""

    /** mac*/
    @Expose
    @SerializedName("mac")
    private var mac = ""

    /** mac_1*/
    @Expose
    @SerializedName("mac_1")
    private var mac1 = ""

    /** ipv_4*/
    @Expose
    @SerializedName("ipv_4")
    private var ipv4 = ""

    /** ipv_6*/
    @Expose
    @SerializedName("ipv_6")
    private var ipv6 = ""

    /** ip*/
    @Expose
    @SerializedName("ip")
    var ip = ""
        private set

    /** ua*/
    @Expose
    @SerializedName("ua")
    private var ua = ""

    /** geo*/
    @Expose
    @SerializedName("geo")
    private var geo = ""

    /** ts*/
    @Expose
    @SerializedName("ts")
    private var ts = ""

    /** callback_parm*/
    @Expose
    @SerializedName("callback_parm")
    var callbackParm = ""
        private set

    /** callback_url 在这里传,goodsUrl 会自动带上这个参数*/
    @Expose
    @SerializedName("callback_url")
    var callbackUrl = ""
        private set

    // -----------------------------------伪单例----------------------------------------------

    companion object {
        /**
         * Built once when the companion is initialised, and getInstance always returns this same
         * object; the constructor stays public, so other instances can still be created.
         */
        private val instance = AdParams()

        /**
         * Lets Java call AdParams.getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance() = instance
    }
}
