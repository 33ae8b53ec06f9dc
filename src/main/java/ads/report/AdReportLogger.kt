/*
 * Sends per-ad source events (request, inbound, impression, click, close) and space and config
 * request events through AdEventReporter.trackEvent, all with scope ad:sd. The per-ad methods cast
 * the Ad to AbstractBaseAd and start from its fillBundle fields. They then put one timing value
 * from its stats under take and add result or position fields. The space and config reporters
 * compare the error code with TIMEOUT_CODE (400) to tell a timeout apart from other failures.
 */
package ads.report

import ads.api.Ad
import ads.AdState
import ads3.AbstractBaseAd
import androidx.collection.ArrayMap
import app.device.JsonUtil
import app.rit.Formatter
import app.rit.RitInfo
import app.rit.SpaceConfig

object AdReportLogger {
    fun getFailCode(): Int {
        return FAIL_CODE
    }

    fun getTimeoutCode(): Int {
        return TIMEOUT_CODE
    }

    fun getNoneCode(): Int {
        return NONE_CODE
    }

    /**
     * In the space and config reporters, 400 means timeout, and any other code without a config
     * means fail.
     */
    private val TIMEOUT_CODE = 400
    private val FAIL_CODE = 401
    private val NONE_CODE = 0

    /**
     * Each Ad passed to the reporters must be an AbstractBaseAd; any other implementation throws
     * ClassCastException here.
     */
    private fun castAd(ad: Ad): AbstractBaseAd {
        return ad as AbstractBaseAd
    }

    private fun reportRequest(ad: Ad, dropReason: String) {
        val baseAd = castAd(ad)
        val loadStats = baseAd.stats
        val props: MutableMap<String, Any> = ArrayMap<String, Any>()
        baseAd.fillBundle(props)

        props["take"] = loadStats.loadDuration

        // A LOAD_FAIL state takes precedence over any drop reason. The event then reports fail
        // with the error code and message from the stats.
        if (baseAd.state == AdState.LOAD_FAIL) {
            props["request_result"] = "fail"
            props["result_code"] = loadStats.errorCode.toString()
            props["result_info"] = loadStats.errorMsg
        } else {
            if (dropReason.length > 0) {
                props["request_result"] = "drop"
                props["drop_reason"] = dropReason
            } else {
                // For example, timeoutTime 1500 is above SET_TIMEOUT 1000 and gives
                // timeout_success, while 1000 or less gives success.
                props["request_result"] = if (loadStats.timeoutTime > SET_TIMEOUT) "timeout_success" else "success"
            }
            // Results that are not failures, drops included, carry result_code 200.
            props["result_code"] = "200"
        }
        AdEventReporter.trackEvent("ad_source_request", "ad:sd", props)
    }

    // 广告点击
    fun reportClick(ad: Ad, showPositionName: String) {
        val baseAd = castAd(ad)
        val loadStats = baseAd.stats
        val params: MutableMap<String, Any> = ArrayMap<String, Any>()
        baseAd.fillBundle(params)

        params["take"] = loadStats.clickDelay

        // ad_pos and space_id both carry the position name. An empty name leaves whatever values
        // fillBundle wrote.
        if (showPositionName.isNotEmpty()) {
            params["ad_pos"] = showPositionName
            params["space_id"] = showPositionName
        }
        AdEventReporter.trackEvent("ad_click", "ad:sd", params)
    }

    // 广告关闭
    fun reportClose(ad: Ad, showPositionName: String) {
        val baseAd = castAd(ad)
        val loadStats = baseAd.stats
        val params: MutableMap<String, Any> = ArrayMap<String, Any>()
        baseAd.fillBundle(params)

        // take is the closeDelay here; click uses clickDelay and impression uses waitDuration.
        params["take"] = loadStats.closeDelay

        if (showPositionName.isNotEmpty()) {
            params["ad_pos"] = showPositionName
            params["space_id"] = showPositionName
        }
        AdEventReporter.trackEvent("ad_close", "ad:sd", params)
    }

    /**
     * 广告配置请求
     *
     * @param spaceId         广告位 ID
     * @param spaceConfig     广告位配置信息
     * @param ritConfig       rit 配置信息
     * @param duration        时间间隔
     * @param errorCode       错误码
     * @param errorMsg        错误消息
     */
    fun reportConfigRequest(
        spaceId: String,
        spaceConfig: SpaceConfig?,
        ritConfig: RitInfo?,
        duration: Long,
        errorCode: Int,
        errorMsg: String
    ) {
        val params = ArrayMap<String, Any>()
        params["space_id"] = spaceId
        params["take"] = duration
        if (spaceConfig != null) {
            params["space_id_name"] = spaceConfig.spaceName
            params["space_id_type"] = Formatter.spaceIdType(spaceConfig.spaceIdType)
            params["ad_module_name"] = spaceConfig.adModuleName
            params["space_request_id"] = spaceConfig.spaceRequestId

            // With a space config, config_request is success only when a rit config is also
            // present; otherwise it is the string null.
            params["config_request"] = if (ritConfig != null) "success" else "null"
        } else {
            // For example, errorCode 400 gives timeout, while 401 or any other code gives fail.
            params["config_request"] = if (errorCode == TIMEOUT_CODE) "timeout" else "fail"
            params["gates__err_msg"] = errorMsg
        }
        // The rit fields are filled whenever ritConfig is non-null, whether or not spaceConfig is
        // present.
        if (ritConfig != null) {
            params["ad_type"] = Formatter.adType(ritConfig.type)
            params["crowd_id"] = ritConfig.crowdId.toString()
            val timeInfo = ritConfig.timeoutConfig
            if (timeInfo != null) {
                params["rit_request_timeout"] = timeInfo.ritRequestTimeout
                params["request_timeout"] = timeInfo.requestTimeout
                params["bidding_wait"] = timeInfo.biddingWait
                params["async_layer"] = timeInfo.asyncLayer
            }
            val apiResult = ritConfig.configResult
            // A null config result and a null JSON conversion both give an empty config_result.
            val resultStr = if (apiResult != null)
                JsonUtil.toJson(
                    apiResult
                ) ?: ""
            else ""
            params["config_result"] = resultStr

        }
        AdEventReporter.trackEvent("ad_config_request", "ad:sd", params)
    }

    fun reportImpression(ad: Ad, showPositionName: String) {
        val baseAd = castAd(ad)
        val loadStats = baseAd.stats
        val params: MutableMap<String, Any> = ArrayMap<String, Any>()
        baseAd.fillBundle(params)

        params["take"] = loadStats.waitDuration

        if (showPositionName.isNotEmpty()) {
            params["ad_pos"] = showPositionName
            params["space_id"] = showPositionName
        }

        AdEventReporter.trackEvent("ad_impression", "ad:sd", params)
    }

    /**
     * 发送 ad_inbound 事件
     */
    fun reportInbound(ad: Ad, dropReason: String) {
        val baseAd = castAd(ad)
        val loadStats = baseAd.stats
        val props: MutableMap<String, Any> = ArrayMap<String, Any>()
        baseAd.fillBundle(props)

        props["take"] = loadStats.showStartDelay

        // An empty drop reason means success; any other text is reported as drop, with the text as
        // drop_reason.
        if (dropReason.isEmpty()) {
            props["request_result"] = "success"
        } else {
            props["request_result"] = "drop"
            props["drop_reason"] = dropReason
        }

        AdEventReporter.trackEvent("ad_inbound", "ad:sd", props)
    }

    /**
     * Compared against loadStats.timeoutTime, and used only by reportRequest.
     */
    private val SET_TIMEOUT = 1000

    /**
     * 请求结果丢弃事件
     */
    fun reportRequestDrop(ad: Ad, dropReason: String) {
        reportRequest(ad, dropReason)
    }


    /**
     * 广告源请求成功事件
     */
    fun reportRequestSuccess(ad: Ad) {
        // reportRequestSuccess and reportRequestFinish send identical events. The outcome comes
        // from the ad's state and the stats, not from which method was called.
        reportRequest(ad, "")
    }

    /**
     * 广告源请求完成事件
     *
     * @param ad 广告结构
     */
    fun reportRequestFinish(ad: Ad) {
        reportRequest(ad, "")
    }

    /**
     * 广告位请求事件
     *
     * @param spaceId         广告位 ID
     * @param spaceConfig     广告位配置信息
     * @param errorCode       错误码
     * @param errorMsg        错误消息
     */
    fun reportSpaceRequest(
        spaceId: String, spaceConfig: SpaceConfig?,
        errorCode: Int, errorMsg: String
    ) {
        val props = ArrayMap<String, Any>()
        props["space_id"] = spaceId
        if (spaceConfig != null) {
            props["space_id_name"] = spaceConfig.spaceName
            props["space_id_type"] = Formatter.spaceIdType(spaceConfig.spaceIdType)
            props["ad_module_name"] = spaceConfig.adModuleName
            // ad_type uses the same spaceIdType formatting as space_id_type.
            props["ad_type"] = Formatter.spaceIdType(spaceConfig.spaceIdType)
            props["space_request_id"] = spaceConfig.spaceRequestId
            props["crowd_param"] = spaceConfig.getRitGroupRuleJson()

            props["space_request_result"] = "success"
        } else {
            // Without a space config, only errorCode 400 gives timeout, and the message is sent as
            // gates__err_msg.
            props["space_request_result"] = if (errorCode == TIMEOUT_CODE) "timeout" else "fail"
            props["gates__err_msg"] = errorMsg
        }
        AdEventReporter.trackEvent("ad_space_request", "ad:sd", props)
    }
}
