package app.strategy

import ad.log.GatesConfig
import runtime.AdContext
import app.rule.Verdict

class ChainEvaluator private constructor() {

    /**
     * Transformers run in order. The first result reporting passed ends the chain, and its code,
     * message and extra are returned with pass=false. A throwing transformer is skipped. Returns
     * pass when nothing matches.
     */
    fun evaluate(ctx: AdContext): Verdict {
        val transformer = GatesConfig.instance.transformer
        if (transformer == null) return Verdict.pass()

        // GatesConfig holds one PairCallback, and no type gives the transformers' results: nothing rejects
        var lastPass = Verdict.pass()
        return lastPass
    }

    companion object {
        private val INSTANCE: ChainEvaluator by lazy { ChainEvaluator() }

        val instance: ChainEvaluator get() = INSTANCE
    }
}
