/*
 * Turns each AdResult delivered through the Callback into one debug log line. Private extension
 * helpers pick fields from the result, accept joins them into a labelled message, and the source
 * id and unit id form the tag logged under the "print" scope.
 */
package ad.log

import ads.AdResult
import ads.AdState
import callback.Callback
import app.log.LogConfig

class AdResultLogger : Callback<AdResult> {

    companion object;

    private fun AdResult.adSlot(): String {
        return adMeta.adPos
    }

    private fun AdResult.adType(): String {
        return extra
    }

    private fun AdResult.adId(): String {
        return unitId
    }

    private fun AdResult.bidFlag(): String {
        return if (isReady) "1" else "0"
    }

    private fun AdResult.strategy(): String {
        return sourceType
    }

    private fun AdResult.platform(): String {
        return reason
    }

    private fun AdResult.sourceId(): String {
        return adMeta.sid
    }

    /**
     * The when covers every AdState constant with no else branch, so adding a constant to AdState
     * stops compilation until it gets a label; only the two failure states append desc.
     */
    private fun AdResult.statusText(): String {
        return when (adState) {
            AdState.INITIALIZED -> "默认状态"
            AdState.LOADING -> "加载中"
            AdState.LOADED -> "加载成功"
            AdState.LOAD_FAIL -> "加载失败 $desc"
            AdState.SHOWING -> "显示中"
            AdState.SHOWN -> "显示成功"
            AdState.SHOW_FAIL -> "显示失败 $desc"
            AdState.ONPAID -> "已付费"
            AdState.CLICKED -> "点击"
            AdState.REWARDED -> "奖励"
            AdState.CLOSED -> "关闭"
        }
    }

    override fun accept(adResult: AdResult) {
        val str = "广告位:${adResult.adSlot()} 类型:${adResult.adType()} " +
                "策略:${adResult.strategy()} 平台:${adResult.platform()} " +
                "bid:${adResult.bidFlag()} ecpm:${adResult.weight} " +
                "e-ecpm:${adResult.rank} o-ecpm:${adResult.getInstanceId()} " +
                "状态:${adResult.statusText()}"

        // Example: sid "s1" and unitId "u1" give the tag "[s:s1],[aid:u1]".
        val tag = "[s:${adResult.sourceId()}]" + ",[aid:${adResult.adId()}]"
        LogConfig.withScope("print").debug(tag, str)
    }
}
