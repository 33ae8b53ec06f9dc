/*
 * Builds the ad-slot request body, with each field serialized by Gson under its @SerializedName
 * key. The companion's buildDefault fills app and channel ids, new-user status, OS, brand, VPN
 * state, API level and exposure counters from shared singletons. create adds the caller's space id
 * and asuid on top of those defaults. A bare constructor call leaves every field at its declared
 * default.
 */
package ad.api

import ad.ugroup.UGroupManager
import android.os.Build
import app.device.AppContext
import app.time.TimeProvider
import app.time.TimeUtil
import ad.log.GatesManager
import com.google.gson.annotations.SerializedName

class AdRequest {

    @SerializedName("cur_ad_expose_num")
    var curAdExposeNum: Int = 0

    @SerializedName("cur_video_expose_num")
    var curVideoExposeNum: Int = 0

    @SerializedName("cur_ecpm_max")
    var curEcpmMax: Int = 0

    @SerializedName("ad_expose_total")
    var adExposeTotal: Int = 0

    @SerializedName("video_expose_total")
    var videoExposeTotal: Int = 0

    @SerializedName("ecpm_total")
    var ecpmTotal: Int = 0

    @SerializedName("app_id")
    var appId: String = ""

    @SerializedName("asuid")
    var asuid: String = ""

    @SerializedName("cha")
    var cha: String = ""

    @SerializedName("space_id")
    var spaceId: String = ""

    @SerializedName("is_new")
    var isNew: Int = 1                   // 1-新增，2-老用户

    @SerializedName("device_os")
    var deviceOs: String = ""

    @SerializedName("device_brand")
    var deviceBrand: String = ""

    /**
     * Defaults to 1 on a bare instance, and buildDefault replaces it with 1 or 0 from the VPN
     * check.
     */
    @SerializedName("vpn_on")
    var vpnOn: Int = 1

    @SerializedName("version")
    var version: String = ""

    @SerializedName("api_level")
    var apiLevel: String = ""            // 系统sdk版本Code

    companion object {

        private fun booleanToInt(value: Boolean): Int = if (value) 1 else 0

        fun create(spaceId: String, asuid: String): AdRequest {
            return buildDefault().apply {
                this.asuid = asuid
                this.spaceId = spaceId
            }
        }

        fun buildDefault(): AdRequest {
            val context = AppContext.context
            val params = AdRequest()
            params.appId = GatesManager.instance.config.appId
            params.cha = GatesManager.instance.config.channel
            // A time of zero or less counts as a new user without consulting TimeUtil, and
            // otherwise the first element of the pair returned by TimeUtil.check decides.
            val time = TimeProvider.getTime()
            val isNewUser = if (time > 0L) {
                TimeUtil.check(time).first
            } else {
                true
            }
            // A new user maps to 1 and any other to 2, so a time of 0 always yields isNew = 1.
            params.isNew = if (isNewUser) 1 else 2
            params.deviceOs = DeviceInfo.getSystemVersion()
            params.deviceBrand = Build.BRAND
            params.vpnOn = booleanToInt(DeviceInfo.isVpnActive(context))
            // All six exposure and eCPM fields below are read from this one report object.
            val report = UGroupManager.getInstance().createReport(true)
            params.curAdExposeNum = report.getAdIpuSum()
            params.curVideoExposeNum = report.getInterstitialIpu()
            params.adExposeTotal = report.getTotalIpu()
            params.videoExposeTotal = report.getVideoTotalIpu()
            // The value passes through toInt, so a fractional amount such as 12.9 would be sent as
            // 12.
            params.curEcpmMax = report.getTotalRevenue().toInt()
            params.ecpmTotal = report.getMaxEcpm().toInt()
            params.version = ""
            // The API level is sent as a decimal string, e.g. SDK_INT 33 becomes "33".
            params.apiLevel = Build.VERSION.SDK_INT.toString()
            return params
        }
    }
}
