/*
 * Loads ads for a named ad position and answers a load callback with either a cached ad or new
 * loads. createSession builds an AdStrategy and an AdSession and returns the session at once. On
 * the app scope it then starts the one-time fetch of ad network credentials, waits briefly for it
 * and calls requestSourceCfg. requestSourceCfg applies the interrupt check and gets a slot config,
 * either from a cached sku or from AdSlotRepository, then hands it to processRequest.
 * processRequest serves a cached or already shown ad, or starts one IxreFenStrategy per rit entry.
 * sdkInfo and sdkInitFlag are shared by every session and keep the credential fetch to one
 * success.
 */
package admanager

import ad.log.AdLoaderSource
import ad.log.AdLoader
import app.log.LogConfig
import ad.load.worker.StageFactory
import ads.PlatformCredentials
import ads.AdMeta
import ad.api.AdRequest
import ad.api.AdSlotRepository
import app.flows.ResultFlow
import app.flows.AtomicFlag
import app.flows.collectBy
import app.rit.SpaceConfig
import app.rit.AdSpaceState
import app.rit.SpaceState
import app.rit.Formatter
import adsku.Sku2
import app.splash.SplashPlaqueMode
import app.splash.VideoPlaqueMode
import app.ixrefen.IxreFenStrategy
import app.strategy.ChainEvaluator
import ad.session.AdSession
import ad.session.SimpleAdSession
import ads.report.AdEventReporter
import ads.report.AdReportLogger
import app.time.ElapsedClock
import app.error.ApiException
import com.mc.gates.ad_turbo.core.AdStrategy
import com.mc.gates.ad_turbo.core.AppScope
import com.mc.gates.ad_turbo.core.GatesRuntime
import activity.AdContainer
import gates.event.EventSettings
import ads.api.LoadCallback
import ads3.AbstractBaseAd
import app.pool2.CacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A single shared instance, so the credential state and the cache lookups below are common to all
 * sessions it creates.
 */
object ConsentManager : AdLoaderSource {

    private val logger by lazy {
        LogConfig.withScope("adm3")
    }

    /**
     * Completed with the platform list by sdkInit through trySucceed; awaitReady and createSession
     * wait on its first completed state.
     */
    private val sdkInfo = ResultFlow<List<PlatformCredentials>>()

    /**
     * Runs each session's loading coroutine and is handed to the splash and video plaque modes.
     */
    private val scope = AppScope.INSTANCE.getScope()

    /**
     * Makes sure only one sdkInit fetch runs at a time; it is unset when the fetch fails, so a
     * later call can try again.
     */
    private val sdkInitFlag = AtomicFlag()

    /**
     * Every load through this entry point uses the request scope "positive".
     */
    override fun loadAd(meta: AdMeta, iAdContainer: AdContainer): AdLoader =
        createSession(meta, iAdContainer, "positive")

    /**
     * Gives 0 when no pool is found for the name.
     */
    fun getSkuCount(position: String) = CacheManager.spacePools.getPoolByName(position)?.getSize() ?: 0
    fun getSkuCountOf(position: String, childType: String) =
        CacheManager.spacePools.getPoolByNameAndType(position, childType)?.getSize() ?: 0
    /**
     * The pool type is the first rit's index as a string, or "0" when ritGroup is null or empty;
     * for example, a first rit with index 3 counts the pool (spaceId, "3").
     */
    fun getSlotSkuCount(slot: SpaceConfig): Int {
        val adPos = slot.spaceId
        val rits = slot.ritGroup
        val firstType = rits?.firstOrNull()?.index ?: 0
        return getSkuCountOf(adPos, "$firstType")
    }

    /** The seq of the first cached sku of the position's pool of this type, else -1. */
    fun getCachedSeq(adPos: String, tag: String): Int =
        CacheManager.spacePools.getPoolByNameAndType(adPos, tag).getFirstSku()?.adMaterial?.getSeq() ?: -1

    /** Waits until the ad networks' list has come from the slot server. */
    suspend fun awaitReady() {
        // Unlike createSession, which gives up after 2000 ms, this has no time limit.
        sdkInfo.firstStateCompletedFlow().first()
    }

    /**
     * Returns 0 for an empty pool and -1 when the first sku cannot be read or has no
     * effectiveEcpm, so a caller can tell "nothing cached" from "cached but ecpm unknown".
     */
    fun getFirstEcpm(position: String, childType: String): Int {
        val pool = CacheManager.spacePools.getPoolByNameAndType(position, childType)
        if (pool.isEmpty())
            return 0

        val sku = try {
            pool.getFirstSku()
        } catch (e: Exception) {
            null
        }
        val ecpm = sku?.adMaterial
            ?.effectiveEcpm
        return ecpm ?: -1
    }

    /**
     * Looks up the pool by name only, with no child type, and gives null when it is empty or when
     * reading its first sku throws.
     */
    private fun getSku(position: String): Sku2? {
        return CacheManager.spacePools
            .getPoolByName(position)
            .let {
                if (it.isEmpty()) null else {
                    try {
                        it.getFirstSku()
                    } catch (e: Exception) {
                        null
                    }
                }
            }
    }

    /**
     * Returns false only when the slot has no rit entries after the cache, consumed-ad and
     * show-only checks have all passed; every other path returns true.
     */
    private fun processRequest(
        slot: SpaceConfig,
        container: ContainerHolder,
        strategy: AdStrategy,
        meta: AdMeta,
        session: AdSession,
        callback: LoadCallback?
    ): Boolean {

        val baseRequestRt = AdSpaceState().also {
            it.setFromSpace(slot)
        }

        val rits = slot.ritGroup
        // At least one state is built, so requestRtList[0] exists even with no rits; for example,
        // 3 rits give the base state plus 2 copies.
        val size = (rits?.size ?: 0).coerceAtLeast(1)
        // the first entry is the base state itself, the others are copies of it
        val requestRtList = Array(size) { index ->
            if (index == 0) baseRequestRt
            else {
                slot.ritGroup?.getOrNull(index)
                baseRequestRt.copy()
            }
        }
        val firstRit = rits?.firstOrNull()
        val firstType = firstRit?.index ?: 0
        // This key both tags the session and picks the cache pool that is counted just below.
        val keyType = "$firstType"
        session.tag = keyType
        meta.ext.strategyType = Formatter.adType(firstType)
        // Both cache values are read before any load starts, so they reflect the cache as it was
        // on entry.
        val cacheCount = getSkuCountOf(meta.adPos, keyType)
        val prevSku = getSku(meta.adPos)

        val receiverContainer = container.container
        // With a container, the strategy is marked show-only and the first state is tied to the
        // meta's event before the session tries to show into it.
        receiverContainer?.also {
            val first = requestRtList[0]
            strategy.isShowOnly = true
            meta.ext.onEvent(first)
            first.setFromRit(firstRit)
            session.tryShow(it)
        }
        // A native slot gets an overlay session that uses the second rit, or an emptied state when
        // there is none. It runs on a copied meta without an owner and a 3000 ms timeout and is
        // attached as host to the main session. spaceIdType 5 picks the splash mode and 6 the
        // video mode; any other value leaves mode null.
        val mode = if (slot.isNativeType()) {
            logger.debug("load", "$strategy, is overlay mode [${slot.spaceIdType}]")
            val plaqRit = rits?.getOrNull(1)
            val second = requestRtList.getOrElse(1) { baseRequestRt.copy() }
            val overlayMeta = meta.copy().apply { detachOwner() }
            overlayMeta.ext
                .onEvent(second)
            if (plaqRit != null) {
                second.setFromRit(plaqRit)
            } else {
                second.setGroupAndId("", "")
            }
            overlayMeta.timeout = 3000L
            val instance = SimpleAdSession(overlayMeta)
            val plaqueType = plaqRit?.index ?: 0
            instance.tag = "$plaqueType"
            instance.bindCtx(strategy)
            session.attachHost(instance)

            overlayMeta.ext
                .strategyType = Formatter.adType(plaqueType)

            when (slot.spaceIdType) {
                5 -> {
                    SplashPlaqueMode(scope)
                }

                6 -> {
                    VideoPlaqueMode(scope)
                }

                else -> null
            }.also {
                // The mode is shown only when a container was passed in.
                if (receiverContainer != null) it?.show(session, instance, receiverContainer)
            }
        } else null

        logger.getTaggedLogger().debug("$strategy; cache count [$cacheCount]")
        // On a cache hit the callback gets load start and then the cached material, and no request
        // is made. The count comes from the first-type pool, while the sku is taken from the pool
        // looked up by name.
        if (cacheCount > 0 && prevSku != null) {
            callback?.onLoadStart()
            callback?.onAdLoaded(prevSku.adMaterial)
            logger.getTaggedLogger().debug("$strategy; already has sku 1")
            return true
        }

        // A session that already holds an ad reports that ad instead of loading again.
        val consumed = session.currentAd
        if (consumed != null) {
            logger.getTaggedLogger().debug("$strategy; already consumed a sku")
            callback?.let { s ->
                s.onLoadStart()
                s.onAdLoaded(consumed)
            }
            return true
        }

        logger.getTaggedLogger().debug("$strategy; displayed material [$consumed]")
        // An enabled meta stops here with true before any load starts.
        if (meta.isEnabled)  {
            logger.getTaggedLogger().warn("$strategy; show only mode!!")
            return true
        }

        strategy.spaceType = slot.spaceIdType.toString()
        val ritGroup = slot.ritGroup
        if (ritGroup == null || ritGroup.isEmpty()) {
            logger.getTaggedLogger().warn("$strategy; empty rit group")
            // Fails with code 500005.
            callback?.onLoadFail(500005, "empty rit group")
            return false
        }
        // Rit i uses requestRtList[i]. Only index 0 starts directly; the other indices are passed
        // to the plaque mode, and only for native slots.
        ritGroup.forEachIndexed { i, rit ->
            val request = i == 0
            val requestRt = requestRtList[i]
            requestRt.setFromRit(rit)
            val base = SpaceState().also { s ->
                s.setLabel(slot.spaceId)
                s.setNote(slot.spaceIdType.toString())
                s.setTitle(slot.spaceRequestId)
                s.rit = rit
                s.request = requestRt
            }
            val creation = IxreFenStrategy(strategy, meta.adPos, base)
            if (request) {
                // The callback is bound to the first creation and is also added again when the
                // strategy runs its release actions.
                if (callback != null) {
                    creation.bindCallback(callback, null)
                    strategy.addReleaseAction {
                        creation.addCallback(callback)
                    }
                }
                creation.start()
                // A positive asyncLayer replaces the session's meta timeout and restarts the
                // session; for example, an asyncLayer of 1500 gives a timeout of 1500.
                base.rit?.timeoutConfig.let {
                    if (it != null && (it.asyncLayer > 0)) {
                        session.meta.timeout = it.asyncLayer.toLong()
                        session.reset()
                    }
                }
            } else {
                if (slot.isNativeType()) {
                    mode?.load(session, creation)
                } else {
                    // A non-native slot with more than one rit only logs this here and loads
                    // nothing more.
                    logger.warn("load", "space mode not match")
                }
            }
        }

        return true
    }

    /**
     * Returns false only when the interrupt chain rejects the load; the cache and network paths
     * both return true.
     */
    private suspend fun requestSourceCfg(
        strategy: AdStrategy,
        meta: AdMeta,
        holder: ContainerHolder,
        session: AdSession,
        callback: LoadCallback?
    ): Boolean {
        val interrupt = ChainEvaluator.instance.evaluate(strategy)
        if (!interrupt.isPassed) {
            logger.getTaggedLogger().warn("$strategy; reject by interrupt ctl; ${interrupt.reason}")
            // The rejection reaches the callback as code 500004 and is reported as a
            // "load_interrupt" event with the chain's reason.
            callback?.onLoadFail(500004, "rejected_by_interrupt")
            AdEventReporter.reportAdEvent(
                meta,
                "load_interrupt",
                "",
                mapOf("a_reason" to "rejected_by_interrupt", "app_reason" to interrupt.reason)
            )
            return false
        }
        // a cached sku that still knows its slot config is loaded without a new request
        val result = withContext(Dispatchers.Main.immediate) {
            if (getSkuCount(meta.adPos) > 0) {
                val sku = getSku(meta.adPos)
                val ad = sku?.adMaterial
                val spaceState = if (ad !is AbstractBaseAd) null else ad.info
                    ?.strategy
                val slot = if (spaceState == null) {
                    null
                } else {
                    spaceState.space as? SpaceConfig
                }
                if (ad is AbstractBaseAd && slot != null) {
                    processRequest(
                        slot,
                        holder,
                        strategy,
                        meta,
                        session,
                        callback
                    )
                    return@withContext false
                }
                logger.error("req", "has sku but env is null, continue flow")
            }
            true
        }
        // false here means the cache path already called processRequest.
        if (!result) return true

        // Waits at most 200 ms for the id and uses "" when it times out or is null.
        val asuid = withTimeoutOrNull(200) {
            EventSettings.getInstance()
                .primaryFlow.first() ?: ""
        } ?: ""
        // The elapsed time is reported as the config request's runtime on both success and
        // failure.
        val rt = ElapsedClock.start()
        AdSlotRepository
            .requireSlot(AdRequest.create(meta.adPos, asuid))
            .collectBy({
                // An ApiException is reported with the fail code and any other error with the
                // timeout code, then the callback gets 500005.
                logger.error("req", "network error", it)
                val runtime = rt.elapsed()
                val code = when (it) {
                    is ApiException -> {
                        AdReportLogger.getFailCode()
                    }

                    else -> {
                        AdReportLogger.getTimeoutCode()
                    }
                }
                val msg = it.message ?: "fail"
                AdReportLogger.reportSpaceRequest(meta.adPos, null, code, msg)
                AdReportLogger.reportConfigRequest(meta.adPos, null, null, runtime, code, msg)
                callback?.onLoadFail(500005, "api error: ${it.message}")
            }) { slot ->
                val cnt = getSlotSkuCount(slot)
                // With no cached sku for the slot's first type, a "none" result is reported for
                // the space and for each rit, or once with a null rit when there are none.
                // processRequest runs in either case.
                val isFail = cnt <= 0
                val runtime = rt.elapsed()
                if (!isFail) {
                    logger.debug("req-cfg", "$strategy ignore load, [cc:$cnt]")
                } else {
                    val ritList = slot.ritGroup
                    AdReportLogger.reportSpaceRequest(meta.adPos, slot, AdReportLogger.getNoneCode(), "")
                    if (ritList.isNullOrEmpty()) {
                        AdReportLogger.reportConfigRequest(
                            meta.adPos,
                            slot,
                            null,
                            runtime,
                            AdReportLogger.getNoneCode(),
                            ""
                        )
                    } else {
                        for (rit in ritList) {
                            AdReportLogger.reportConfigRequest(
                                meta.adPos,
                                slot,
                                rit,
                                runtime,
                                AdReportLogger.getNoneCode(),
                                ""
                            )
                        }
                    }
                }

                processRequest(
                    slot,
                    holder,
                    strategy,
                    meta,
                    session,
                    callback
                )
            }
        return true
    }

    fun createSession(
        meta: AdMeta,
        container: AdContainer?,
        reqScope: String,
    ): AdLoader {
        val strategy = GatesRuntime.newAdStrategy().also {
            // The strategy keeps its own copy of the meta with the owner detached, separate from
            // the meta the session uses.
            it.adMeta = meta.copy().apply { detachOwner() }
            it.reqScope = reqScope
            it.startTime = System.currentTimeMillis()
        }
        val session = AdSession(meta)
        // Session and strategy are bound to each other before loading starts.
        session.bindCtx(strategy)
        strategy.attach(session)
        val holder = ContainerHolder()
        holder.container = container

        scope.launch {
            // The fetch runs in a child coroutine, so the wait below watches sdkInfo rather than
            // this call. Errors and the 2000 ms timeout are swallowed, and the config request goes
            // ahead either way.
            launch {
                sdkInit()
            }
            // wait up to 2s for the sdk info before requesting the slot config
            runCatching {
                withTimeoutOrNull(2000) {
                    sdkInfo.firstStateCompletedFlow().collectBy(onEach = { })
                }
            }
            requestSourceCfg(strategy, meta, holder, session, session.getLoadCallback())
        }
        // The timeout starts before the slot config arrives, and the caller gets the session back
        // at once.
        session.startTimeout()
        return session
    }

    /**
     * Carries the optional container from createSession into the loading coroutine.
     */
    private class ContainerHolder {
        var container: AdContainer? = null
    }

    /**
     * Returns at once when credentials are already stored or another call holds the flag. It waits
     * at most 50 ms for the id, fetches the default slots and stores the platform of each slot
     * info. A failed fetch leaves sdkInfo incomplete and clears the flag for a retry.
     */
    suspend fun sdkInit() {
        if (sdkInfo.completedResult != null) return
        if (!sdkInitFlag.trySet()) return
        logger.debug("sdk-init", "request sdk property")
        withContext(AppScope.INSTANCE.getScopeContext()) {
            val asuid = withTimeoutOrNull(50) {
                EventSettings.getInstance()
                    .primaryFlow.first() ?: ""
            } ?: ""

            AdSlotRepository.api
                .fetchSlots(AdRequest.buildDefault().apply {
                    this.asuid = asuid
                })
                .catch {
                    sdkInitFlag.tryUnset()
                }.collectBy(onEach = {
                    it.map { slotInfo ->
                        slotInfo.getPlatform()
                    }.onEach { platform ->
                        StageFactory.isSdkMissing(platform)
                    }.let { platforms ->
                        sdkInfo.trySucceed(platforms)
                    }
                })
        }
    }
}
