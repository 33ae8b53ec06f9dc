/*
 * Implements the two-argument callback over AdMeta and Outcome with an empty accept body.
 */
package app.strategy

import ads.AdMeta
import common.Outcome
import common.PairCallback

/** GatesConfig callback; the tree gives it no work. */
class ModuleStarter : PairCallback<AdMeta, Outcome> {
    override fun accept(a: AdMeta, b: Outcome) {
    }
}
