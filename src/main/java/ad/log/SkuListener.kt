package ad.log

/** What AdStrategyManager holds: the app's strategy provider. */
interface SkuListener
