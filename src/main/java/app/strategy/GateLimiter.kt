package app.strategy

import ad.state.SidStats
import runtime.AdContext
import app.log.LogConfig
import app.rule.Verdict
import app.time.OpenTimeManager
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.AdStrategy
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs

// 检查是否允许加载策略
object GateLimiter {

    private var maxSidFailCount = 10000

    private var windowMillis = TimeUnit.HOURS.toMillis(24)
    fun check(ctx: AdContext) : Verdict {
        // Only "internal" loads are checked. The magnitude of getUserAgeMillis is compared, so a
        // negative value beyond 24 hours is also rejected.
        if ((ctx as AdStrategy).source == "internal") {
            val age = getUserAgeMillis()
            val absAge = abs(age)

            if (absAge > windowMillis) {
                LogConfig.withScope("ctl").debug("loop", "user out of date. [$age] - [$windowMillis] - [$absAge]")
                return Verdict.reject()
            }
        }
        return Verdict.pass()
    }

    fun getUserAgeMillis() = OpenTimeManager.getInstance().getCurrentServerTime()

    // 是否达到广告单元的填充上限
    fun checkSidLimit(sid: String, strategyName: String, isBid: Boolean) : Pair<Boolean, String> {
        val adc = AdLoader.getConfig()
        val cfg = adc?.getParams(strategyName)
        if (cfg != null) {
            val count = SidStats.of(sid).getSuccessCount()
            if (isBid && cfg.getBidFillLimit() > 0) {
                if (count >= cfg.getBidFillLimit()) {
                    return true to "bid sid up count limited [${cfg.getBidFillLimit()}]"
                }
            } else if (!isBid && cfg.getSidFillLimit() > 0) {
                if (count >= cfg.getSidFillLimit()) {
                    return true to "sid up count limited [${cfg.getSidFillLimit()}]"
                }
            }
        }

        val fCount = SidStats.of(sid).getFailCount()
        if (fCount >= maxSidFailCount) {
            return true to "sid fail count limited"
        }
        return false to ""
    }

    /**
     * Returns false when the strategy has no params. The hour is local time, 0–23.
     */
    fun isInActiveHour(strategyName: String) : Boolean {
        val config = AdLoader.getConfig()
        val p = config?.getParams(strategyName)
        if (p != null) {
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            return p.isSilent(hour)
        }
        return false
    }
}
