/*
 * Turns sid entries of a strategy config into AdSource loaders. Each sid must resolve to both a
 * platform and a slot, and the platform's credentials must match a registered SDK, which is then
 * initialised. An AdInfo carrying the slot data, discount and ad position is then wrapped in a
 * FactoryLoadStrategy. Any failure yields null. createLoadCreators drops those nulls, so its list
 * can be shorter than the sid list. The availability helpers run the same registry lookup and also
 * initialise a matching SDK.
 */
package ad.load.worker

import ads.AdInfo
import ads.AdTypeNormalizer
import ads.PlatformCredentials
import ads.PlatformNameMapper
import ads.StrategyConfig
import ads.StrategyTypeMapper
import app.ads.manager.SdkRegistry
import app.log.LogConfig
import com.mc.gates.ad_turbo.core.AdStrategy

/**
 * Builds load creators from the strategy config.
 */
object StageFactory {

  fun createLoadCreator(gCtx: AdStrategy,
                        adc: StrategyConfig,
                        sid: String,
                        strategyType: String,
                        strategyName: String
  ): AdSource? {
    val adsrc = adc.findPlatformBySid(sid)
    val unit = adc.findSlot(sid)

    return if (null != adsrc && null != unit) {
      // discount of waterflow strategy cfg
      val wStragta = adc.getParams(strategyName)
      // Defaults to 100 when strategyName has no params or when getDiscountFor returns null.
      val discount: Int = wStragta?.getDiscountFor(adsrc.platform ?: "") ?: 100

      val gAdCases = gCtx.adMeta
      val sdkInfo = PlatformCredentials(PlatformNameMapper.normalize(adsrc.platform ?: ""),
        adsrc.appid ?: "", adsrc.appkey ?: "")
      val sdk = SdkRegistry.getInstance().findBySdkInfo(sdkInfo)
      if (null == sdk) {
        LogConfig.withScope("load").getTaggedLogger()
          .debug("sdk no found. [$sdkInfo]")
        // Returning null skips only this sid, so the rest of the list is still built.
        return null
      }
      sdk.initWith(sdkInfo)

      val info = AdInfo(gCtx, unit.getSid() ?: "", unit.getCode() ?: "",
        AdTypeNormalizer.normalize(unit.getType() ?: "")
      )
        .also {
          it.label = sdkInfo.platform
          it.strategyType = StrategyTypeMapper.mapType(strategyType)
          it.strategyName = strategyName
          it.isBidding = unit.isBidding()
          it.ecpm = unit.getEcpm().toLong()
          it.adPos = gAdCases?.adPos ?: ""
          it.discount = discount
        }

      FactoryLoadStrategy(sdk, info)
    } else {
      null
    }
  }

  fun createLoadCreators(gCtx: AdStrategy,
                         adc: StrategyConfig,
                         sids: List<String>,
                         strategyType: String,
                         strategyName: String
  ): ArrayList<AdSource> {
    // Keeps the order of sids, minus the ones that failed.
    return ArrayList(sids.mapNotNull { sid ->
      createLoadCreator(gCtx, adc, sid, strategyType, strategyName)
    })
  }

  fun isSdkAvailable(adsrc: ads.AdSource): Boolean {
    val sdkInfo = PlatformCredentials(PlatformNameMapper.normalize(adsrc.platform ?: ""), adsrc.appid ?: "", adsrc.appkey ?: "")
    return !isSdkMissing(sdkInfo)
  }

  /**
   * Returns true and logs a warning when no SDK matches. Otherwise it initialises the SDK and
   * returns false, so a passing check has that side effect.
   */
  fun isSdkMissing(sdkInfo: PlatformCredentials): Boolean {
    val sdk = SdkRegistry.getInstance().findBySdkInfo(sdkInfo)
    if (null == sdk) {
      LogConfig.withScope("load").also { it.warn("init", "sdk no found. [$sdkInfo]") }
      return true
    }
    sdk.initWith(sdkInfo)
    return false
  }
}
