/*
 * Pairs an AdMeta with the AdState and description of one load attempt, plus mutable details
 * filled in as the attempt goes on. As a data class, equality, hashCode and copy use only adMeta,
 * adState and desc; the var fields are ignored there.
 */
package ads

import ads.api.Ad
import ad.log.AdLoader

/**
 * 代表一次广告加载尝试（[AdMeta] + [AdState] + 扩展对象）。
 */
data class AdResult(
    val adMeta: AdMeta,
    val adState: AdState,
    val desc: String,
) {
    var sourceType: String = ""

    /** 对应的 AdLoader 实例 */
    var loader: AdLoader? = null

    /** 已加载的广告实例 */
    var adInstance: Ad? = null

    var errorMessage: String = ""

    var unitId: String = ""

    var reason: String = ""

    var extra: String = ""

    var rank: Int = 0

    var isReady: Boolean = false

    /** 附加参数 */
    var params: BundleSerializable? = null

    /**
     * 广告权重。
     * 已达到 LOADED：依次查询 adInstance、loader，否则返回 -1。
     * 未达到 LOADED：查询 adInstance，否则返回 -1。
     */
    val weight: Int
        get() = when {
            // By AdState.reaches, SHOW_FAIL counts as reaching LOADED but LOAD_FAIL does not, so
            // with no adInstance a failed show still reports loader.getSeq() while a failed load
            // gives -1.
            adState.reaches(AdState.LOADED) -> {
                if (adInstance != null) {
                    adInstance!!.displayEcpm
                } else if (loader != null) {
                    loader!!.getSeq()
                } else {
                    -1
                }
            }

            adInstance != null -> {
                adInstance!!.displayEcpm
            }

            else -> {
                -1
            }
        }

    /**
     * 广告 ID — 委托给 [adInstance]，无实例时为 -1。
     */
    fun getInstanceId(): Int = adInstance?.ecpm ?: -1

    /** 接收备注参数，不保存 */
    fun setNote(s: String) {
    }
}
