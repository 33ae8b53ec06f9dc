/*
 * Runs one ad load for one rit. run() checks the pool cap, finds the network adapter by the rit's
 * normalized platform name, creates the ad, and waits on the main thread for its load callback,
 * bounded by the rit's timeout. A loaded ad passes through shouldDrop; if it is kept, it is
 * wrapped as a TimedAdSku, added to the space pool for the rit type, and its expiry is scheduled
 * with the pool dispatcher. Subclasses hook in through onBegin, onLoadFailed, onStocked,
 * shouldLoad and shouldDrop. setWaitTime must be called before run() for a timeout to apply.
 */
package ad.load

import ads.PlatformCredentials
import ads.PlatformNameMapper
import ads.api.Ad
import ads.api.LoadCallback
import ads.report.AdEventReporter
import ads2.NoOpSkuListener
import ads2.TimedAdSku
import adsku.Sku2
import android.os.SystemClock
import app.bridge.AdRequestFactory
import app.flows.AtomicFlag
import app.flows.SuspendTask
import app.log.LogConfig
import app.pool2.CacheManager
import app.ads.manager.SdkRegistry
import com.mc.gates.ad_turbo.core.adMeta
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import runtime.AdContext
import kotlin.coroutines.resume
import kotlin.math.abs

/**
 * Loads the ad of one rit of a space and stocks it in the space's pool for the rit's type. run()
 * works once and returns when the load has ended (loaded, failed or timed out), so a pool's worker
 * count bounds the loads in flight.
 */
abstract class LoadWorker(
    private val id: Int,
    protected val ctx: AdContext,
    private val logScope: String,
    private val desc: SessionContext,
    private val limit: Int,
) : SuspendTask {
    private val runFlag = AtomicFlag()
    private val logger = LogConfig.withScope(logScope).getTaggedLogger()

    /** Load timeout of the rit, ms; 0 waits without limit. */
    private var waitTime = 0L

    /**
     * Read when run() starts its wait, so a value set later does not change a wait already
     * running.
     */
    fun setWaitTime(ms: Long) {
        waitTime = ms
    }

    fun logScope() = logScope

    fun adId(): Int = id

    fun desc(): SessionContext = desc

    /**
     * Looks the pool up on every call instead of holding it, keyed by the context's ad position
     * and the rit type as text, e.g. type 5 gives "5".
     */
    private fun pool() = CacheManager.spacePools.getPoolByNameAndType(
        ctx.adMeta().adPos, "${desc.getConfig().ritType}"
    )

    /** False once the space's pool holds [limit] skus (a limit of 0 or less sets no cap). */
    open fun shouldLoad(): Boolean = limit <= 0 || pool().getSize() < limit

    open fun onBegin() {}

    open fun onLoadFailed() {}

    /**
     * The default reports a "stocked" event for the sku's ad; an override that skips super loses
     * that event.
     */
    open fun onStocked(sku: Sku2) {
        AdEventReporter.reportAdEvent(sku.adMaterial, "stocked")
    }

    /** A bidding ad priced under its floor is dropped; true when it was. */
    open fun shouldDrop(ad: Ad): Boolean {
        // Only bidding ads are checked. A display ecpm of 800 under an effective 1000 is dropped
        // with code 50203; a non-bidding ad is always kept.
        if (ad.isBidding && ad.displayEcpm < ad.effectiveEcpm) {
            drop(ad, 50203, "toolow")
            return true
        }
        return false
    }

    fun drop(ad: Ad) = drop(ad, 0, "toolow")

    /**
     * Logs, reports a default_discard event with the reason under a_reason, then destroys the ad,
     * so the ad must not be used after this call.
     */
    fun drop(ad: Ad, code: Int, reason: String) {
        logger.warn("$ctx;[aid:$id]; drop [$code, $reason], $ad")
        AdEventReporter.reportAdEvent(ad, "default_discard", "", mapOf("a_reason" to reason))
        ad.destroy()
    }

    /** Puts the ad in the pool as a timed sku; its expiry is handed to the pool's GC. */
    open fun performStocking(ad: Ad) {
        val pool = pool()
        val sku = TimedAdSku(ad, ctx, id.toString())
        // Replaces the sku's callback. On ready it logs and calls onStocked. On dropped it cancels
        // the expiry scheduled below under the same sku id.
        sku.replaceCallback(object : NoOpSkuListener() {
            override fun onReady(sku: Sku2) {
                logger.info("$ctx;[aid:$id]; stocked to cache. [$ad]")
                onStocked(sku)
            }

            override fun onDropped(sku: Sku2, reason: String) {
                logger.warn("$ctx;[aid:$id]; drop from cache. ($reason [$ad])")
                CacheManager.spacePools.getDispatcher().cancel(sku.getSkuId())
            }
        })
        pool.addSku(sku)
        // The delay is the distance from now to the sku's expiry on the elapsed-realtime clock;
        // abs turns an expiry already past into a positive delay of the same size.
        CacheManager.spacePools.getDispatcher().schedule(
            sku.getSkuId(), pool, abs(sku.getExpiresAt() - SystemClock.elapsedRealtime())
        )
    }

    override suspend fun run() {
        // A repeat call returns here without reaching onBegin or onLoadFailed.
        if (!runFlag.trySet()) return
        // onBegin runs before the cap check, so every first run reaches it, and a capped run then
        // also gets onLoadFailed.
        onBegin()
        if (!shouldLoad()) {
            logger.warn("$ctx;[aid:$id]; run disabled")
            onLoadFailed()
            return
        }
        val rit = desc.getConfig()
        // Only the normalized platform name takes part in the lookup; the app id and key are left
        // empty.
        val sdk = SdkRegistry.getInstance()
            .findBySdkInfo(PlatformCredentials(PlatformNameMapper.normalize(rit.getPlatform()), "", ""))
        // A platform with no registered adapter counts as a failed load.
        if (sdk == null) {
            logger.warn("$ctx;[aid:$id]; sdk no found [${rit.getPlatform()}]")
            onLoadFailed()
            return
        }
        // The request carries the worker id as text, the context's ad position and the session
        // descriptor.
        val ad = sdk.create(AdRequestFactory.createRequest(ctx, id.toString(), ctx.adMeta().adPos, desc))
        // The load is started and awaited on the main dispatcher; immediate skips a re-post when
        // the caller is already on main.
        val loaded = withContext(Dispatchers.Main.immediate) {
            // A waitTime of 0 or less waits with Long.MAX_VALUE, in effect without limit. With
            // 3000, no callback within 3 s yields null.
            withTimeoutOrNull(if (waitTime > 0) waitTime else Long.MAX_VALUE) {
                suspendCancellableCoroutine { cont ->
                    ad.load(null, object : LoadCallback {
                        override fun onLoadStart() {}

                        override fun onAdLoaded(ad: Ad) {
                            // The isActive check keeps a late or second callback from resuming a
                            // continuation that was already resumed or cancelled, which would
                            // throw.
                            if (cont.isActive) cont.resume(true)
                        }

                        override fun onLoadFail(code: Int, msg: String) {
                            logger.warn("$ctx;[aid:$id]; load fail (code:$code, msg:$msg)")
                            if (cont.isActive) cont.resume(false)
                        }
                    })
                }
            }
        }
        // true stocks the ad unless it is dropped, false fails, and null is the timeout, which
        // marks the ad timed out before reporting failure.
        when (loaded) {
            true -> if (!shouldDrop(ad)) performStocking(ad)
            false -> onLoadFailed()
            null -> {
                logger.warn("$ctx;[aid:$id]; load timeout [$waitTime]")
                ad.markTimeout()
                onLoadFailed()
            }
        }
    }
}
