package app.waterfall2

import ads.LayerPool
import ads.StrategyHolder
import runtime.AdContext
import app.log.LogConfig
import java.util.LinkedList

/**
 * Picks which of the holder's ecpm layers are tried, filtered by an inclusive range.
 */
class EcpmRangeStrategy constructor(
    ctx: AdContext,
    name: String,
    strategyType: String,
    strategyName: String,
    private val mix: StrategyHolder
) : StrategyBase(ctx, name, strategyType, strategyName) {

    // 下限, 过滤范围外的 ep
    private var minEcpm = 0;

    // 上限, 过滤范围外的 ep
    private var maxEcpm = Int.MAX_VALUE / 4;

    /**
     * Keeps the holder's order, and duplicates are kept.
     */
    fun getEligibleEcpms(): LinkedList<Int> {
        val list = LinkedList<Int>()

        for (ecpm in mix.getOrder()) {
            // -1024 is always skipped, even when it falls inside the range.
            if (ecpm == -1024) continue; // 跳过特殊值 -1024

            if (isInRange(ecpm)) {
                list.offer(ecpm)
                LogConfig.withScope("STG:v-wf").debug(
                    "offer",
                    "ecpm [${ecpm}] [h:$maxEcpm, l:${minEcpm}]"
                );
            } else {
                LogConfig.withScope("STG:v-wf").debug(
                    "drop",
                    "ignore out range ecpm [${ecpm}] [h:$maxEcpm, l:${minEcpm}]"
                )
            }
        }
        return list
    }


    /**
     * Returns null when no layer is keyed by this ecpm.
     */
    fun getLayer(layerEcpm: Int): LayerPool? {
        return mix.getLayers()[layerEcpm];
    }

    fun isInRange(ecpm: Int): Boolean {
        // Both bounds are inclusive: with range (100, 50), 50 and 100 pass and 49 fails.
        return ecpm <= maxEcpm && ecpm >= minEcpm;
    }

    /**
     * The upper bound comes first. If hi < lo, no ecpm passes.
     */
    fun setRange(hi: Int, lo: Int) {
        this.maxEcpm = hi
        this.minEcpm = lo
    }
}
