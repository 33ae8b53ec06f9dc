package app.params

import n8.a_2
import n8.c_2

/**
 * Holds ad attribution and device fields. Public fields can be read anywhere, but only code in
 * this class can write them.
 */
class AdParams {

    /**  复写广告平台的值 */
    @a_2
    @c_2("source_promotion_platform")
    var sourcePromotionPlatform = ""
        private set

    /**
     * True when sourcePromotionPlatform is empty. It starts as "".
     */
    val isSourcePromotionPlatformEmpty get() = sourcePromotionPlatform.isNullOrEmpty()

    /** promotion_id */
    @a_2
    @c_2("promotion_id")
    private var promotionId = ""

    /** aid*/
    @a_2
    @c_2("aid")
    private var aid = ""
    /**
     * Uses promotionId unless it is empty or "0", then aid if not empty, else "". For example,
     * promotionId "0" with aid "123" gives "123". An aid of "0" is still returned.
     */
    val promotionIdOrAid get() = promotionId.takeIf { !it.isNullOrEmpty() && it != "0" } ?: aid.takeIf { !it.isNullOrEmpty() } ?: ""


    /** project_id  */
    @a_2
    @c_2("project_id")
    private var projectId = ""

    /** campaign_id */
    @a_2
    @c_2("campaign_id")
    private var campaignId = ""

    /**
     * Same rule as promotionIdOrAid. projectId wins unless empty or "0", then campaignId, else "".
     */
    val projectIdOrCampaignId get() = projectId.takeIf { !it.isNullOrEmpty() && it != "0" } ?: campaignId.takeIf { !it.isNullOrEmpty() } ?: ""


    /** promotion_name */
    @a_2
    @c_2("promotion_name")
    private var promotionName = ""

    /** aid_name */
    @a_2
    @c_2("aid_name")
    private var aidName = ""
    /**
     * Same rule. A promotionName of "0" falls back to aidName.
     */
    val promotionNameOrAidName get() = promotionName.takeIf { !it.isNullOrEmpty() && it != "0" } ?: aidName.takeIf { !it.isNullOrEmpty() } ?: ""

    /** project_name    */
    @a_2
    @c_2("project_name")
    private var projectName = ""

    /** campaign_name */
    @a_2
    @c_2("campaign_name")
    private var campaignName = ""

    /**
     * Same rule. A projectName of "0" falls back to campaignName.
     */
    val projectNameOrCampaignName get() = projectName.takeIf { !it.isNullOrEmpty() && it != "0" } ?: campaignName.takeIf { !it.isNullOrEmpty() } ?: ""

    /** mid_1    */
    @a_2
    @c_2("mid_1")
    private var mid1 = ""

    /** mid_2    */
    @a_2
    @c_2("mid_2")
    private var mid2 = ""

    /** mid_3    */
    @a_2
    @c_2("mid_3")
    private var mid3 = ""

    /** mid_4    */
    @a_2
    @c_2("mid_4")
    private var mid4 = ""

    /** mid_5    */
    @a_2
    @c_2("mid_5")
    private var mid5 = ""

    /** request_id */
    @a_2
    @c_2("request_id")
    private var requestId = ""

    /** sl*/
    @a_2
    @c_2("sl")
    private var sl = ""

    /** cid*/
    @a_2
    @c_2("cid")
    var cid = ""
        private set

    /** cid_name*/
    @a_2
    @c_2("cid_name")
    var cidName = ""
        private set

    /** ctype*/
    @a_2
    @c_2("ctype")
    var ctype = ""
        private set

    /** union_site*/
    @a_2
    @c_2("union_site")
    var unionSite = ""
        private set

    /** csite*/
    @a_2
    @c_2("csite")
    var csite = ""
        private set

    /** caid  */
    @a_2
    @c_2("caid")
    private var caid = ""

    /** convert_id */
    @a_2
    @c_2("convert_id")
    private var convertId = ""

    /** advertiser_id */
    @a_2
    @c_2("advertiser_id")
    var advertiserId = ""
        private set

    /** imei */
    @a_2
    @c_2("imei")
    private var imei = ""

    /** idfa*/
    @a_2
    @c_2("idfa")
    private var idfa = ""

    /** idfa_md_5 */
    @a_2
    @c_2("idfa_md_5")
    private var idfaMd5 = ""

    /** android_id */
    @a_2
    @c_2("android_id")
    private var androidId = ""

    /** oaid */
    @a_2
    @c_2("oaid")
    private var oaid = ""

    /** oaid_md_5 */
    @a_2
    @c_2("oaid_md_5")
    private var oaidMd5 = ""

    /** model */
    @a_2
    @c_2("model")
    private var model = ""

    /** os*/
    @a_2
    @c_2("os")
    private var os = ""

    /** mac*/
    @a_2
    @c_2("mac")
    private var mac = ""

    /** mac_1*/
    @a_2
    @c_2("mac_1")
    private var mac1 = ""

    /** ipv_4*/
    @a_2
    @c_2("ipv_4")
    private var ipv4 = ""

    /** ipv_6*/
    @a_2
    @c_2("ipv_6")
    private var ipv6 = ""

    /** ip*/
    @a_2
    @c_2("ip")
    var ip = ""
        private set

    /** ua*/
    @a_2
    @c_2("ua")
    private var ua = ""

    /** geo*/
    @a_2
    @c_2("geo")
    private var geo = ""

    /** ts*/
    @a_2
    @c_2("ts")
    private var ts = ""

    /** callback_parm*/
    @a_2
    @c_2("callback_parm")
    var callbackParm = ""
        private set

    /** callback_url 在这里传,goodsUrl 会自动带上这个参数*/
    @a_2
    @c_2("callback_url")
    var callbackUrl = ""
        private set

    // -----------------------------------伪单例----------------------------------------------

    companion object {
        /**
         * Created once, when the companion object is first used. The constructor stays public, so
         * other instances can still be made and are not this one.
         */
        private val instance = AdParams()

        /**
         * Lets Java call AdParams.getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance() = instance
    }
}
