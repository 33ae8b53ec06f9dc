package ad.log

/** AdStrategyManager's default until the app sets its provider. */
class RitInfo : SkuListener
