package app.strategy

import ad.log.GatesConfig
import runtime.AdContext
import app.rule.Verdict
import com.mc.gates.ad_turbo.core.asAdStrategy

class ChainEvaluator private constructor() {

    /**
     * Transformers run in order. The first result reporting passed ends the chain, and its code,
     * message and extra are returned with pass=false. A throwing transformer is skipped. Returns
     * pass when nothing matches.
     */
    fun evaluate(ctx: AdContext): Verdict {
        val transformer = GatesConfig.instance.getTransformer()
        if (transformer.isEmpty()) return Verdict.pass()

        val inst = ctx.asAdStrategy()
        var lastPass = Verdict.pass()
        for (f in transformer) {
            try {
                val result = f.apply(inst)
                if (result.isPassed()) {
                    lastPass = Verdict(pass = false, code = result.getCode(), message = result.getMessage(), extra = result.getExtra())
                    break
                }
            } catch (e: Exception) { }
        }
        return lastPass
    }

    companion object {
        private val INSTANCE: ChainEvaluator by lazy { ChainEvaluator() }

        val instance: ChainEvaluator get() = INSTANCE
    }
}
