package ads

/**
 * 广告位与广告源的绑定 — 纯值对象。
 */
class SourcePlacement(
    val placement: AdUnit,
    val source: AdSource
)
