/*
 * Turns ad requests into loading work, driven by the strategy config held in FetcherHolder's
 * LiveData. loadWithScope builds an AdStrategy context and an AdSession. If it is given a
 * container it shows into it, and then it calls loadStrategy for each matching strategy.
 * loadStrategy checks the config, the strategy and the interrupt chain, then hands off to
 * GroupMode, RealtimeMode or MixMode. The AdSession is returned as the caller's handle.
 */
package com.mc.gates.ad_turbo.core

import activity.AdContainer
import ad.log.AdLoader as AdHandle
import ad.log.AdLoaderSource
import admanager.ConsentManager
import ads.AdMeta
import ads.Strategy
import ads.StrategyConfig
import ads.StrategyTypeMapper
import ads.AdTypeNormalizer
import ads.report.AdEventReporter
import app.ad.session.AdSession
import app.log.LogConfig
import app.mode.GroupMode
import app.mode.MixMode
import app.mode.RealtimeMode
import app.strategy.ChainEvaluator
import ads.api.LoadCallback
import ad.log.GatesManager

object AdLoader : AdLoaderSource {

    private val logger by lazy { LogConfig.withScope("adm") }


    /**
     * Read fresh on every access, so it is null while the LiveData holds no value.
     */
    val config: StrategyConfig?
        get() = FetcherHolder.strategyLiveData.value


    /**
     * Writes the normalised strategy type into ext.key, treating a null type as an empty string.
     * With no config or no matching strategy, the meta is left unchanged.
     */
    private fun AdMeta.applyRequestKey() {
        val strategy = findStrategy(this) ?: return

        val key = AdTypeNormalizer.normalize(strategy.type ?: "")
        ext.key = key

    }

    /**
     * Non-anonymous requests are matched by ad position, anonymous ones by strategy name.
     */
    private fun findStrategy(meta: AdMeta): Strategy? {
        val c = config ?: return null
        return if (!meta.isAnonymous) c.getStrategyForPosition(meta.adPos)
        else c.getStrategy(meta.strategyName)
    }

    private fun findStrategyList(meta: AdMeta): List<Strategy>? {
        val c = config ?: return null
        if (!meta.isAnonymous) return c.getDistinctStrategiesForPosition(meta.adPos)
        return null
    }

    /**
     * Prefers the distinct per-position list, which only non-anonymous requests can have, then a
     * one-item list, then an empty list. For example, an anonymous meta whose strategyName matches
     * yields exactly one entry.
     */
    fun getStrategies(meta: AdMeta): List<Strategy> {
        val list = findStrategyList(meta)?.toMutableList()

        if (list != null && list.isNotEmpty()) {
            return list
        }
        val single = findStrategy(meta)?.let { listOf(it) }
        if (single != null && single.isNotEmpty()) {
            return single
        }
        return listOf()

    }

    override fun loadAd(meta: AdMeta, iAdContainer: AdContainer): AdHandle {
        meta.applyRequestKey()

        return loadWithScope(meta, iAdContainer, scope = "positive")
    }


    /**
     * 根据分层策略处理load请求
     */
    fun loadInitial(
        ctx: AdStrategy,
        meta: AdMeta,
        callback: LoadCallback? = null
    ): Boolean {
        val strategy = findStrategy(meta)

        return loadStrategy(ctx, meta, strategy, callback)

    }


    fun loadStrategy(
        ctx: AdStrategy,
        meta: AdMeta,
        s: Strategy? = null,
        callback: LoadCallback?
    ): Boolean {
        // Reads the property once into a local, so the null check and every later use see the same
        // config.
        val config = config
        val strategy = s ?: findStrategy(meta)

        // The checks run in order: config, strategy, interrupt chain. Each failure calls
        // onLoadFail with its own code and reason, reports a load_interrupt event with that reason
        // and returns false.
        if (config == null) {
            val reason = "cfg_no_found"
            logger.getTaggedLogger("").warn(reason)
            callback?.onLoadFail(50007, reason)

            AdEventReporter.reportAdEvent(
                meta,
                "load_interrupt",
                "",
                map = mapOf("a_reason" to reason)
            )
            return false
        }

        if (strategy == null) {
            val reason = "STG_no_found"
            callback?.onLoadFail(404001, reason)

            AdEventReporter.reportAdEvent(
                meta,
                "load_interrupt",
                "",
                map = mapOf("a_reason" to reason)
            )
            return false
        }

        // The slot name and mapped type are set on ctx before ChainEvaluator runs, so the
        // interrupt check can see them.
        val name = strategy.name ?: ""
        ctx.slotName = name
        val type = strategy.type ?: ""
        ctx.strategyType = StrategyTypeMapper.mapType(type)

        val interruptCheck = ChainEvaluator.instance.evaluate(ctx)
        if (!interruptCheck.isPassed) {
            logger.getTaggedLogger().warn("$ctx; reject by interrupt ctl; ${interruptCheck.reason}")
            callback?.onLoadFail(500004, "rejected_by_interrupt")

            AdEventReporter.reportAdEvent(
                meta, "load_interrupt", "",
                map = mapOf(
                    "a_reason" to "rejected_by_interrupt",
                    "app_reason" to interruptCheck.reason
                )
            )
            return false
        }

        val group = config.getGroupOfStrategy(name)
        // A group counts as layered if it has a first slot, if slot 1 is set and differs from slot
        // 2, or if it is custom; a missing group is never layered. For example, slots A and A with
        // no first slot give GroupMode, while slots A and B give MixMode.
        val layered =
            group?.hasFirst == true || (group?.getSlot(1) != null && group.getSlot(1) != group.getSlot(
                2
            )) || group?.isCustom == true

        val custom = group?.isCustom ?: false

        val mode = if (!layered) {
            GroupMode(ctx, meta, config, strategy, callback, logger)
        } else {
            if (custom) {
                RealtimeMode(ctx, meta, config, strategy, callback, logger)
            } else {
                MixMode(ctx, meta, config, strategy, callback, logger)
            }
        }

        return mode.run()

    }

    fun loadWithScope(meta: AdMeta, container: AdContainer? = null, scope: String): AdHandle {
        meta.applyRequestKey()

        val sub = GatesRuntime.newAdStrategy().also {
            it.adMeta = meta.copy()
            it.reqScope = scope
            it.startTime = System.currentTimeMillis()
        }

        val loader = AdSession(meta)
        loader.bindContext(sub)

        sub.attach(loader)

        val strategy = findStrategy(meta)
        if (strategy != null) {
            sub.slotName = strategy.name ?: ""
            sub.strategyType = StrategyTypeMapper.mapType(strategy.type ?: "")
        }

        var loadFlag = true

        // A container marks the session show-only and shows at once. If initialRetry is 0 and the
        // position already has a cache count above 0, no load is started.
        if (container != null) {
            sub.isShowOnly = true  // 标记此请求为 show-only

            val initialRetry = GatesManager.instance.initialRetry

            val p = meta.adPos
            val c = getCacheCount(p)

            if (initialRetry == 0 && c > 0) {
                loadFlag = false
                logger.info("", "$sub; ignore post show cache req. mode: $initialRetry")

            }
            loader.performShow(container)
        }



        if (!meta.isEnabled && loadFlag) {
            val sessionMeta = sub.adMeta!!
            val strategies = getStrategies(sessionMeta)
            // An empty list means the config or strategy lookup failed, so loadInitial ends in
            // cfg_no_found or STG_no_found, reported through the session delegate.
            if (strategies.isNotEmpty()) {
                val multi = strategies.size > 1
                // With several strategies, each one gets a wrapped session whose tag gains the
                // 1-based index: tag x gives x-1 and x-2, and a null or empty tag gives 1 and 2.
                // An exception from one load is logged, and the remaining strategies still load.
                strategies.forEachIndexed { index, strategy ->
                    val idx = index + 1
                    val session = if (multi) {
                        val name = strategy.name ?: ""
                        val type = strategy.type ?: ""

                        sub.wrapStrategy(name, type).also {
                            val tag = it.tag
                            val subTag =
                                if (tag.isNullOrEmpty()) idx.toString() else "$tag-$idx"
                            it.tag = subTag
                        }

                    } else sub
                    try {
                        loadStrategy(session, sub.adMeta!!, strategy, loader.getDelegate())
                    } catch (e: Exception) {
                        logger.warn(
                            "loadWithStrategy ",
                            "perform loading error. [${strategy.label}]",
                            e
                        )

                    }
                }
            } else loadInitial(sub, sub.adMeta!!, loader.getDelegate())
        } else logger.getTaggedLogger("").info("$sub; this is a show-only session")

        // The timeout starts after the show and load calls are issued, even when no load was
        // started.
        loader.startTimeout()

        return loader
    }


    /**
     * Returns ConsentManager's count for the position, or 0 when that call throws (the message is
     * logged) or returns null.
     */
    fun getCacheCount(position: String): Int {
        val cacheCounter = runCatching { ConsentManager.getSkuCount(position) }
        val count = if (cacheCounter.isFailure) {
            val ex = cacheCounter.exceptionOrNull()
            val message = ex?.message ?: "getCacheCount error"
            logger.error("getCacheCount", message)

            0
        } else {
            cacheCounter.getOrNull() ?: 0
        }
        return count

    }


}
