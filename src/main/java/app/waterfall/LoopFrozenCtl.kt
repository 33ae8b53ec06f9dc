package app.waterfall

import ad.load.worker.StrategyRegistry
import ads.AdState
import app.flows.AtomicFlag
import app.log.LogConfig
import ad.state.GlobalAdStateRecord
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.GatesRuntime
import adsku.Sku2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import storage.Database
import storage.DatabaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * عناصر التحكم المجمدة الخاصة بالإعلانات (هل سبق عرض الإعلان، والفترة المطلوبة للإعلان التالي)
 */
object LoopFrozenCtl {
    private val logger = LogConfig.withScope("ctl:frozen")
    private val store: Database by lazy {
        DatabaseManager.instance.open("gates:stg")
    }
    private val scope = CoroutineScope(
        SupervisorJob().plus(
            GatesRuntime.environment().coroutineContext()
        )
    )
    private val lock = AtomicFlag()

    private fun aliasToStrategy(v: String): String {
        return AdLoader.config?.getStrategyType(v)?:v
    }

    private fun getLastTimeStamp(stgName: String): Long =
        store.getLong("$stgName:loopinc", 0)

    private fun resetStocking(stgName: String) {
        val resouces = StrategyRegistry.lookup(stgName).states()
        if (resouces.isEmpty()) {
            logger.warn("reset", "no shared stg state found by [$stgName]")
            return
        }

        // An exception here stops the loop, so the remaining states are not reset.
        runCatching {
            resouces.forEach { state ->
                val jobRef = state.jobRef()
                val job = jobRef.get()
                logger.debug("reset", "reset loop waiting, [stg:${state.label()}] by [$stgName], job:${job?.hashCode()}")
                if (job != null) {
                    job.cancel()
                    // Clears the slot only if it still holds the cancelled job, so a job set in
                    // the meantime is kept.
                    jobRef.compareAndSet(job, null)
                }
            }
        }
    }

    private fun onShow(stgName: String, orgName: String) {
        // يُحسب مقدار التجميد قبل تحديث الطوابع الزمنية، ثم يُعاد ضبط حلقات الانتظار عند وجود تجميد
        val inc = computeIncrement(stgName)
        // Updating timestamps before computing would make elapsed time about 0, so the increment
        // would always be 0.
        val ts = System.currentTimeMillis()

        updateLastTimeStamp(stgName, ts)
        updateLastTimeStamp(orgName, ts)
        if (inc > 0) {
            resetStocking(orgName)
        }
    }

    private fun updateLastTimeStamp(stgName: String, ts: Long) =
        store.putLong("$stgName:loopinc", ts)

    /**
     * حساب مقدار التجميد
     *
     * @param strategyName الاسم الذي يُحوَّل إلى مفتاح الاستراتيجية لقراءة آخر طابع زمني
     *
     * @return القيمة الزمنية المطلوب التجميد بها
     */
    fun computeIncrement(strategyName: String): Long {
        val k = aliasToStrategy(strategyName)
        val lastTimeStamp = getLastTimeStamp(k)
        // 0 means no show or stocking was ever recorded under this key.
        if (lastTimeStamp == 0L) {
            return 0L
        }

        val current = System.currentTimeMillis()
        val lt = current - lastTimeStamp
        // A clock set backwards, or a call in the same millisecond, gives no freeze.
        if (lt <= 0) {
            return 0L
        }

        var req = 0L
        // Parameters are looked up by the name as passed, while the timestamp was read under the
        // resolved strategy key.
        AdLoader.config?.getParams(strategyName)?.frozenRanges.let frozen@ {
            if (it == null) {
                // لا يوجد إعداد، يُعاد تأكيد عدم التجميد
                return@frozen
            }

            if (it.isEmpty()) {
                // يُعاد تأكيد عدم التجميد
                return@frozen
            }

            // يُعاد حساب مقدار التجميد هنا
            val minite = lt / 60000
            var rid = 0
            // -1 means no range matched, and then there is no freeze.
            var rv = -1
            it.forEach { range ->
                if (range.size < 2) {
                    return@forEach
                }
                val (dur, duration) = range

                // Picks the range with the largest threshold (minutes) that elapsed time has
                // reached. A threshold must be above 0. For example, 7 minutes elapsed with ranges
                // [[5,30],[10,60]] gives 30 s, which returns 30000 ms.
                if (minite >= dur && dur > rid) {
                    rid = dur
                    rv = duration
                }
            }
            logger.debug("increment", "[${k}] increment of [$strategyName] is [${rv}s, delta:$minite]")
            if (rv == 0) {
                // إذا كان 0، يُفاد بأنه مجمد دائماً وإلى الأبد
                req = Int.MAX_VALUE.toLong()
                return@frozen
            }

            if (rv < 0) {
                // يُعاد تأكيد عدم التجميد
                return@frozen
            }

            req = rv * 1000L
        }
        return req
    }

    private suspend fun observeShowResult() {
        GlobalAdStateRecord.Companion.getInstanceHolder().stateFlow.collect {
            val r = it.getOrNull()?: return@collect
            if (r.adState ==  AdState.SHOWING || r.adState == AdState.SHOWN) {
                val (org, stg) = r.adInstance?.extra?:Pair("","")
                logger.debug("show", "[$stg] reset last show timestamp by [req:${r.sourceType}, org:$org]")
                onShow(org, stg)
            }
        }
    }

    private suspend fun observePerformShow() {
        GlobalAdStateRecord.Companion.getInstanceHolder().showActionFlow.collect {
            val r = it.getOrNull()?: return@collect
            // Only a show action with index 1 records a show.
            if (r.index == 1) {
                val scene = r.adPosition

                val cfg = AdLoader.config?: return@collect
                val stg = cfg.getStrategyForPosition(scene)
                if (stg == null) {
                    logger.warn("show", "perform show [${scene}], but stg no found")
                    return@collect
                }

                logger.debug("show", "reset last show timestamp by perform show with [$scene]")
                onShow(stg.orgName() ?: "", stg.stgName() ?: "")
            }
        }
    }

    private suspend fun observeStocking() {
        GlobalAdStateRecord.Companion.getInstanceHolder().skuStateFlow.filter {
            it.getOrNull()?.state == Sku2.AdSkuState.READY
        }.collect {
            val r = it.getOrNull() ?: return@collect
            val original = r.sku.meta().source().name() as String
            val resolved = aliasToStrategy(original)
            // Only the first READY stock records a time, so the freeze count starts from it. Later
            // stock events leave it unchanged.
            if (getLastTimeStamp(resolved) == 0L) {
                logger.debug("inv", "[$resolved] first stocking, from: [$original]")
                val ts = System.currentTimeMillis()
                updateLastTimeStamp(original, ts)
                updateLastTimeStamp(resolved, ts)
            }
        }
    }

    /**
     * يطلق مراقبي نتيجة العرض والعرض الفعلي والمخزون، مرة واحدة فقط.
     */
    fun launchObservers() {
        // trySet succeeds once, so repeated calls never start duplicate collectors.
        if (!lock.trySet()) {
            return
        }

        scope.launch(Dispatchers.Default) {
            observeShowResult()
        }

        scope.launch {
            observePerformShow()
        }

        scope.launch(Dispatchers.Default) {
            observeStocking()
        }
    }
}
