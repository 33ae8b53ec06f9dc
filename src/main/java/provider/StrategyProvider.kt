package provider

import ad.log.SkuListener

/** The strategy provider that the app installs in AdStrategyManager. */
class StrategyProvider : SkuListener
