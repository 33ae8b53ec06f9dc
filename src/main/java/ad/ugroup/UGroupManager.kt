/*
 * Keeps persistent ad counters and turns them into an EcpmStats report. Shown and clicked AdEvents
 * enter through onEvent, which routes them to onShown or onClicked. While holding the instance
 * lock, these add to lifetime totals in StatsStore and to per-type daily counters, which are
 * zeroed whenever TimeUtil.check reports no hit for the type's stored last time. StatsStore has no
 * fields of its own: each property reads or writes one key of the database opened on first use, so
 * every counter lives in that database rather than in memory. createReport reads the values back,
 * and onShown also sends threshold events through AdEventReporter.
 */
package ad.ugroup

import ads.AdState
import ads.report.AdEventReporter
import storage.Database
import storage.DatabaseManager
import app.log.LogConfig
import app.log.Logger
import app.time.TimeProvider
import app.time.TimeUtil
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import androidx.collection.LruCache

class UGroupManager private constructor() {
    /**
     * Opened lazily, so no database is touched until stats is first used by an event or a report.
     */
    private val db by lazy { 
        DatabaseManager.instance.open("gates:ugroup") 
    }
    /**
     * Lazy for the same reason. Every StatsStore access goes straight to db, so a += on one of its
     * properties is one read followed by one write.
     */
    private val stats by lazy { StatsStore(db) }

    /**
     * Runs once, the first time getInstance builds the singleton.
     */
    init {
        // Instance is not kept
        UGroupObserver()
    }

    private var currentAdSource: AtomicReference<String> = AtomicReference("unknown")

    /**
     * Click count per aid, held only in memory and capped at 32 aids by least-recent use. It is
     * never cleared when the daily click counters reset, so an aid's count spans every click since
     * it entered the cache.
     */
    private val clickCounts = LruCache<String, Int>(32)

    companion object {
        // Built lazily on the first getInstance call, and the private constructor leaves this as
        // the only way to get a UGroupManager.
        private val sharedInstance: UGroupManager by lazy { UGroupManager() }

        fun getInstance(): UGroupManager = sharedInstance
    }

    fun getCurrentAdSource(): String = currentAdSource.get() ?: ""

    fun getLogger(): Logger = LogConfig.withScope("ugp")

    /**
     * Builds a fresh EcpmStats snapshot from the stored counters. Lifetime ecpm and ipu totals are
     * always copied. The daily block is filled only when incDaily is true; otherwise those
     * EcpmStats fields keep their initial values.
     */
    fun createReport(incDaily: Boolean): EcpmStats {
        val aicData = EcpmStats()

        // Fill active time
        aicData.setActive(TimeProvider.getDrift())

        // Ecpm data
        aicData.setTotalEcpm(stats.cpmTotal)
        aicData.setAvgEcpm(stats.cpmAvg)
        aicData.maxEcpm = stats.cpmMax

        aicData.videoTotalEcpm = stats.cpmVideoTotal
        aicData.setMsgTotalEcpm(stats.cpmMsgTotal)
        aicData.setPlaqueTotalEcpm(stats.cpmPlaqueTotal)
        aicData.setSplashTotalEcpm(stats.cpmSplashTotal)

        // Standard ipu data
        aicData.totalIpu = stats.ipuTotal

        aicData.videoTotalIpu = stats.ipuVideoTotal
        aicData.setMsgTotalIpu(stats.ipuMsgTotal)
        aicData.setPlaqueTotalIpu(stats.ipuPlaqueTotal)
        aicData.setSplashTotalIpu(stats.ipuSplashTotal)

        if (incDaily) {
            // A type's daily values count only if TimeUtil.check still hits on that type's last
            // show time; otherwise 0 is reported, because the stored daily counters are zeroed
            // only when the next event of that type arrives. Target names differ from the types:
            // video goes to interstitialIpu, msg to nativeIpu, plaque to rewardIpu and splash to
            // feedIpu.
            val vHit = TimeUtil.check(stats.atVideoLast).first
            val mHit = TimeUtil.check(stats.atMsgLast).first
            val pHit = TimeUtil.check(stats.atPlaqueLast).first
            val sHit = TimeUtil.check(stats.atSplashLast).first

            // Daily ipu data
            aicData.interstitialIpu = if (vHit) stats.ipuVideoDaily else 0
            aicData.nativeIpu = if (mHit) stats.ipuMsgDaily else 0
            aicData.rewardIpu = if (pHit) stats.ipuPlaqueDaily else 0
            aicData.feedIpu = if (sHit) stats.ipuSplashDaily else 0

            // Daily click hits
            val ipHit = TimeUtil.check(stats.atVideoClickLast).first
            // Click values are gated by the last click times, not the last show times. Daily
            // clicks go to bannerIpu for video, role for msg, video for plaque and interactive for
            // splash.
            val imHit = TimeUtil.check(stats.atMsgClickLast).first
            val ipvHit = TimeUtil.check(stats.atPlaqueClickLast).first
            val isHit = TimeUtil.check(stats.atSplashClickLast).first

            // Click info
            aicData.bannerIpu = if (ipHit) stats.clickVideoDaily else 0
            aicData.setRoleIpu(if (imHit) stats.clickMsgDaily else 0)
            aicData.setVideoIpu(if (ipvHit) stats.clickPlaqueDaily else 0)
            aicData.setInteractiveIpu(if (isHit) stats.clickSplashDaily else 0)

            // The Count fields carry the highest click count any single aid reached in the period,
            // as recorded by onClicked, gated by the same click hit flags.
            aicData.bannerCount = if (ipHit) stats.clickVideoMcontDaily else 0
            aicData.setRoleCount(if (imHit) stats.clickMsgMcontDaily else 0)
            aicData.videoCount = if (ipvHit) stats.clickPlaqueMcontDaily else 0
            aicData.setInteractiveCount(if (isHit) stats.clickSplashMcontDaily else 0)

            // Calculate total ecpm for daily ecpm
            val v = if (vHit) stats.cpmVideoDaily else 0L
            // Sum of the daily ecpm of the types that still hit. For example, video 300 and msg
            // 100 hitting, plaque holding 50 without a hit and splash 0 give touch(400). v is
            // Long, so the sum is Long.
            val m = if (mHit) stats.cpmMsgDaily.toInt() else 0
            val p = if (pHit) stats.cpmPlaqueDaily.toInt() else 0
            val s = if (sHit) stats.cpmSplashDaily.toInt() else 0

            // Touch ecpm
            aicData.touch(v + m + p + s)

            // Update max ecpm
            val mv = if (vHit) stats.cpmVideoMax.toInt() else 0
            val mm = if (mHit) stats.cpmMsgMax.toInt() else 0
            val mp = if (pHit) stats.cpmPlaqueMax.toInt() else 0
            val ms = if (sHit) stats.cpmSplashMax.toInt() else 0
            // Largest per-type daily maximum among the hitting types, stored as totalRevenue. For
            // example, maxima 80, 150, 0 and 40 give 150, and with no hit at all the result is 0.
            val mMax = max(max(max(mv, mm), mp), ms)
            aicData.totalRevenue = mMax.toLong()
        }
        return aicData
    }

    /**
     * Only SHOWN and CLICKED change counters; any other AdState returns without touching the
     * store.
     */
    fun onEvent(event: AdEvent) {
        when (event.adState) {
            AdState.SHOWN -> onShown(event)
            AdState.CLICKED -> onClicked(event)
            else -> {
                // no handle
            }
        }
    }

    /**
     * Locked on the manager, so two shows cannot interleave their read-then-write updates of the
     * same keys; onClicked takes the same lock.
     */
    private fun onShown(event: AdEvent) {
        synchronized(this) {
            getLogger().debug("onEvent", "event shown [stg:${event.stgType}, ${event.adSourceType}, ecpm:${event.ecpm}]")

            // Zero and negative ecpm are counted as 0, so the show still raises ipu while adding
            // nothing; for example, -5 gives 0 and 120 gives 120.
            val ecpm: Long = event.ecpm?.takeIf { it > 0 }?.toLong() ?: 0

            // Lifetime totals and the overall max are updated for every show before the per-type
            // branch, including shows with an unknown stgType.
            stats.cpmTotal += ecpm
            if (stats.cpmMax < ecpm) {
                stats.cpmMax = ecpm
            }

            stats.ipuTotal += 1

            // Each known type runs the same steps on its own keys. It adds to its lifetime cpm and
            // ipu and refreshes its last show time. If check did not hit, it zeroes its daily ipu,
            // cpm and max. Then it counts this show into them.
            when (event.stgType) {
                "video" -> {
                    stats.cpmVideoTotal = stats.cpmVideoTotal + ecpm
                    stats.ipuVideoTotal = stats.ipuVideoTotal + 1

                    // Update daily ipu
                    val pair = TimeUtil.check(stats.atVideoLast)
                    val hit = pair.first
                    // The last show time is overwritten with the time check returned, before the
                    // reset test, so the next event compares against this show.
                    stats.atVideoLast = pair.second.timeInMillis

                    // Resetting before adding means the first show of a new period leaves daily
                    // ipu at 1, with daily cpm and max equal to this show's ecpm.
                    if (!hit) {
                        stats.ipuVideoDaily = 0

                        stats.cpmVideoDaily = 0
                        stats.cpmVideoMax = 0
                    }

                    stats.ipuVideoDaily = stats.ipuVideoDaily + 1

                    stats.cpmVideoDaily = stats.cpmVideoDaily + ecpm
                    if (ecpm > stats.cpmVideoMax) {
                        stats.cpmVideoMax = ecpm
                    }
                }

                "plaque" -> {
                    // Same steps as video on the plaque keys; logTotalCount reads ipuPlaqueDaily
                    // right after this.
                    stats.cpmPlaqueTotal = stats.cpmPlaqueTotal + ecpm
                    stats.ipuPlaqueTotal = stats.ipuPlaqueTotal + 1

                    // Update daily ipu
                    val pair = TimeUtil.check(stats.atPlaqueLast)
                    val hit = pair.first
                    stats.atPlaqueLast = pair.second.timeInMillis

                    if (!hit) {
                        stats.ipuPlaqueDaily = 0

                        stats.cpmPlaqueDaily = 0
                        stats.cpmPlaqueMax = 0
                    }

                    stats.ipuPlaqueDaily = stats.ipuPlaqueDaily + 1

                    stats.cpmPlaqueDaily = stats.cpmPlaqueDaily + ecpm
                    if (ecpm > stats.cpmPlaqueMax) {
                        stats.cpmPlaqueMax = ecpm
                    }
                }

                "msg" -> {
                    // Same steps on the msg keys.
                    stats.cpmMsgTotal = stats.cpmMsgTotal + ecpm
                    stats.ipuMsgTotal = stats.ipuMsgTotal + 1

                    // Update daily ipu
                    val pair = TimeUtil.check(stats.atMsgLast)
                    val hit = pair.first
                    stats.atMsgLast = pair.second.timeInMillis

                    if (!hit) {
                        stats.ipuMsgDaily = 0

                        stats.cpmMsgDaily = 0
                        stats.cpmMsgMax = 0
                    }

                    stats.ipuMsgDaily = stats.ipuMsgDaily + 1

                    stats.cpmMsgDaily = stats.cpmMsgDaily + ecpm
                    if (ecpm > stats.cpmMsgMax) {
                        stats.cpmMsgMax = ecpm
                    }
                }

                "splash" -> {
                    // Same steps on the splash keys, whose daily count logTotalCount combines with
                    // plaque.
                    stats.cpmSplashTotal = stats.cpmSplashTotal + ecpm
                    stats.ipuSplashTotal = stats.ipuSplashTotal + 1

                    val pair = TimeUtil.check(stats.atSplashLast)
                    val hit = pair.first
                    stats.atSplashLast = pair.second.timeInMillis

                    if (!hit) {
                        stats.ipuSplashDaily = 0

                        stats.cpmSplashDaily = 0
                        stats.cpmSplashMax = 0
                    }

                    stats.ipuSplashDaily = stats.ipuSplashDaily + 1

                    stats.cpmSplashDaily = stats.cpmSplashDaily + ecpm
                    if (ecpm > stats.cpmSplashMax) {
                        stats.cpmSplashMax = ecpm
                    }
                }

                else -> {
                    // An unrecognised type changes no per-type key, but it was already added to
                    // cpmTotal, cpmMax and ipuTotal above, so it still moves the average.
                    getLogger().warn("onEvent", "unknown ad event [stg:${event.stgType}, ${event.adSourceType}, ecpm:${event.ecpm}]")
                    // no handle
                }
            }

            // Integer division of lifetime cpm by lifetime shows, truncated; for example, 900 over
            // 4 shows gives 225. Any exception here, such as division by zero, yields 0.
            val avg: Long = try {
                stats.cpmTotal / stats.ipuTotal
            } catch (e: Exception) {
                0
            }

            // Update average ecpm
            stats.cpmAvg = avg

            // Report total show
            logTotalCount(event)
        }
    }

    /**
     * Runs inside onShown's lock after the counters are stored, so the daily counts it reads
     * already include this show. Only plaque and splash shows can report; any other type does
     * nothing.
     */
    private fun logTotalCount(event: AdEvent) {
        when (event.stgType) {
            "plaque" -> {
                val plaqueHit = TimeUtil.check(stats.atPlaqueLast).first
                val plaque = (if (plaqueHit) stats.ipuPlaqueDaily else 0)

                val splashHit = TimeUtil.check(stats.atSplashLast).first
                val splash = (if (splashHit) stats.ipuSplashDaily else 0)

                val size = splash + plaque

                // A type's own daily count is reported from its second show onward, with the count
                // in the event name, and plaque plus splash is reported once the combined count
                // reaches 4. For example, plaque 2 and splash 3 send plaque_show_2 and
                // total_count_5.
                if (plaque >= 2) {
                    AdEventReporter.trackEvent("plaque_show_$plaque", "ad", emptyMap())
                }

                if (size >= 4) {
                    AdEventReporter.trackEvent("total_count_$size", "ad", emptyMap())
                }
            }

            "splash" -> {
                // Mirror of the plaque branch: splash_show_N is sent from the second splash of the
                // period, and total_count_N once plaque plus splash reaches 4.
                val splashHit = TimeUtil.check(stats.atSplashLast).first
                val splash = (if (splashHit) stats.ipuSplashDaily else 0)

                val plaqueHit = TimeUtil.check(stats.atPlaqueLast).first
                val plaque = (if (plaqueHit) stats.ipuPlaqueDaily else 0)

                val size = plaque + splash

                if (splash >= 2) {
                    AdEventReporter.trackEvent("splash_show_$splash", "ad", emptyMap())
                }

                if (size >= 4) {
                    AdEventReporter.trackEvent("total_count_$size", "ad", emptyMap())
                }
            }

            "msg", "video" -> {
                // no daily show report for these types
            }
        }
    }

    /**
     * Takes the same lock as onShown. Clicks change only click keys; the event's ecpm is logged
     * but never added to any cpm counter.
     */
    private fun onClicked(event: AdEvent) {
        // 处理每日点击事件
        // 并且直接根据 aid 便可以查看到当前包含广告点击次数

        synchronized(this) {
            getLogger().debug("onEvent", "event clicked [stg:${event.stgType}, ${event.adSourceType}, ecpm:${event.ecpm}]")

            val aid: String = event.aid

            // cc is the aid's count before this click, so cc + 1 includes it. An aid not in the
            // cache, whether new or evicted, starts from 0.
            val cc = clickCounts.get(aid) ?: 0

            clickCounts.put(aid, cc + 1)

            // clickTotal grows on every click, including unknown types, and createReport does not
            // read it.
            stats.clickTotal = stats.clickTotal + 1

            when (event.stgType) {
                "video" -> {
                    val pair = TimeUtil.check(stats.atVideoClickLast)
                    val hit = pair.first
                    stats.atVideoClickLast = pair.second.timeInMillis

                    // A new period zeroes both the daily click count and the per-aid max. The max
                    // is then raised to cc + 1 if that is larger. For example, three clicks on one
                    // aid give 1, 2, 3, and a following first click on another aid leaves it at 3.
                    if (!hit) {
                        stats.clickVideoDaily = 0
                        stats.clickVideoMcontDaily = 0
                    }

                    if (stats.clickVideoMcontDaily < cc + 1) {
                        stats.clickVideoMcontDaily = cc + 1
                    }

                    stats.clickVideoDaily = stats.clickVideoDaily + 1
                }

                "msg" -> {
                    // The msg, plaque and splash branches repeat the video steps on their own
                    // click keys.
                    val pair = TimeUtil.check(stats.atMsgClickLast)
                    val hit = pair.first
                    stats.atMsgClickLast = pair.second.timeInMillis

                    if (!hit) {
                        stats.clickMsgDaily = 0
                        stats.clickMsgMcontDaily = 0
                    }

                    if (stats.clickMsgMcontDaily < cc + 1) {
                        stats.clickMsgMcontDaily = cc + 1
                    }

                    stats.clickMsgDaily = stats.clickMsgDaily + 1
                }

                "plaque" -> {
                    val pair = TimeUtil.check(stats.atPlaqueClickLast)
                    val hit = pair.first
                    stats.atPlaqueClickLast = pair.second.timeInMillis

                    if (!hit) {
                        stats.clickPlaqueDaily = 0
                        stats.clickPlaqueMcontDaily = 0
                    }

                    if (stats.clickPlaqueMcontDaily < cc + 1) {
                        stats.clickPlaqueMcontDaily = cc + 1
                    }

                    stats.clickPlaqueDaily = stats.clickPlaqueDaily + 1
                }

                "splash" -> {
                    val pair = TimeUtil.check(stats.atSplashClickLast)
                    val hit = pair.first
                    stats.atSplashClickLast = pair.second.timeInMillis

                    if (!hit) {
                        stats.clickSplashDaily = 0
                        stats.clickSplashMcontDaily = 0
                    }

                    if (stats.clickSplashMcontDaily < cc + 1) {
                        stats.clickSplashMcontDaily = cc + 1
                    }

                    stats.clickSplashDaily = stats.clickSplashDaily + 1
                }

                else -> {
                    // Unknown types keep the clickCounts and clickTotal increments above but touch
                    // no daily key.
                    getLogger().warn("onEvent", "unknown ad event click [stg:${event.stgType}, ${event.adSourceType}, ecpm:${event.ecpm}]")
                    // no handle
                }
            }
        }
    }

    /**
     * Property view over db: no value is cached, each get reads its key with default 0, and each
     * set writes it at once.
     */
    private class StatsStore(private val db: Database) {
        /**
         * Properties address keys by index, so inserting or reordering entries here changes which
         * stored value each property reads and writes.
         */
        private val keys = arrayOf(
            "cpm:total",           // 0 - Total cpm
            "cpm:avg",             // 1 - Average cpm
            "cpm:max",             // 2 - Max cpm
            "cpm:video:total",     // 3 - Video total cpm
            "cpm:msg:total",       // 4 - Msg total cpm
            "cpm:plaque:total",    // 5 - Plaque total cpm
            "cpm:splash:total",    // 6 - Splash total cpm
            "ipu:total",           // 7 - Total ipu
            "ipu:video:total",     // 8 - Video total ipu
            "ipu:msg:total",       // 9 - Msg total ipu
            "ipu:plaque:total",    // 10 - Plaque total ipu
            "ipu:splash:total",    // 11 - Splash total ipu
            "ipu:video:daily",     // 12 - Video daily ipu
            "ipu:msg:daily",       // 13 - Msg daily ipu
            "ipu:plaque:daily",    // 14 - Plaque daily ipu
            "ipu:splash:daily",    // 15 - Splash daily ipu
            "at:video:last",       // 16 - Video last show time
            "at:msg:last",         // 17 - Msg last show time
            "at:plaque:last",      // 18 - Plaque last show time
            "at:splash:last",      // 19 - Splash last show time
            "click:total",         // 20 - Total clicks
            "click:video:daily",   // 21 - Video daily clicks
            "click:msg:daily",     // 22 - Msg daily clicks
            "click:plaque:daily",  // 23 - Plaque daily clicks
            "click:splash:daily",  // 24 - Splash daily clicks
            "at:video:click:last", // 25 - Video last click time
            "at:msg:click:last",   // 26 - Msg last click time
            "at:plaque:click:last",// 27 - Plaque last click time
            "at:splash:click:last",// 28 - Splash last click time
            "click:video:mcont:daily",    // 29 - Video daily max clicks on one aid
            "click:msg:mcont:daily",      // 30 - Msg daily max clicks on one aid
            "click:plaque:mcont:daily",   // 31 - Plaque daily max clicks on one aid
            "click:splash:mcont:daily",   // 32 - Splash daily max clicks on one aid
            "cpm:video:daily",     // 33 - Video daily cpm
            "cpm:msg:daily",       // 34 - Msg daily cpm
            "cpm:plaque:daily",    // 35 - Plaque daily cpm
            "cpm:splash:daily",    // 36 - Splash daily cpm
            "cpm:video:max",       // 37 - Video max cpm
            "cpm:msg:max",         // 38 - Msg max cpm
            "cpm:plaque:max",      // 39 - Plaque max cpm
            "cpm:splash:max"       // 40 - Splash max cpm
        )

        /**
         * Ecpm sums and maxima are Long; their keys are read with getLong and written with
         * putLong.
         */
        var cpmTotal: Long
            get() = db.getLong(keys[0], 0)
            set(value) = db.putLong(keys[0], value)
            
        var cpmAvg: Long
            get() = db.getLong(keys[1], 0)
            set(value) = db.putLong(keys[1], value)
            
        var cpmMax: Long
            get() = db.getLong(keys[2], 0)
            set(value) = db.putLong(keys[2], value)
            
        var cpmVideoTotal: Long
            get() = db.getLong(keys[3], 0)
            set(value) = db.putLong(keys[3], value)
            
        var cpmMsgTotal: Long
            get() = db.getLong(keys[4], 0)
            set(value) = db.putLong(keys[4], value)
            
        var cpmPlaqueTotal: Long
            get() = db.getLong(keys[5], 0)
            set(value) = db.putLong(keys[5], value)
            
        var cpmSplashTotal: Long
            get() = db.getLong(keys[6], 0)
            set(value) = db.putLong(keys[6], value)
            
        /**
         * Show counts are Int, read with getInt and written with putInt.
         */
        var ipuTotal: Int
            get() = db.getInt(keys[7], 0)
            set(value) = db.putInt(keys[7], value)
            
        var ipuVideoTotal: Int
            get() = db.getInt(keys[8], 0)
            set(value) = db.putInt(keys[8], value)
            
        var ipuMsgTotal: Int
            get() = db.getInt(keys[9], 0)
            set(value) = db.putInt(keys[9], value)
            
        var ipuPlaqueTotal: Int
            get() = db.getInt(keys[10], 0)
            set(value) = db.putInt(keys[10], value)
            
        var ipuSplashTotal: Int
            get() = db.getInt(keys[11], 0)
            set(value) = db.putInt(keys[11], value)
            
        var ipuVideoDaily: Int
            get() = db.getInt(keys[12], 0)
            set(value) = db.putInt(keys[12], value)
            
        var ipuMsgDaily: Int
            get() = db.getInt(keys[13], 0)
            set(value) = db.putInt(keys[13], value)
            
        var ipuPlaqueDaily: Int
            get() = db.getInt(keys[14], 0)
            set(value) = db.putInt(keys[14], value)
            
        var ipuSplashDaily: Int
            get() = db.getInt(keys[15], 0)
            set(value) = db.putInt(keys[15], value)
            
        /**
         * Last show times hold pair.second.timeInMillis from TimeUtil.check, and 0 is returned
         * while no time of that type has been stored.
         */
        var atVideoLast: Long
            get() = db.getLong(keys[16], 0)
            set(value) = db.putLong(keys[16], value)
            
        var atMsgLast: Long
            get() = db.getLong(keys[17], 0)
            set(value) = db.putLong(keys[17], value)
            
        var atPlaqueLast: Long
            get() = db.getLong(keys[18], 0)
            set(value) = db.putLong(keys[18], value)
            
        var atSplashLast: Long
            get() = db.getLong(keys[19], 0)
            set(value) = db.putLong(keys[19], value)
            
        /**
         * Click counts are Int, like the show counts.
         */
        var clickTotal: Int
            get() = db.getInt(keys[20], 0)
            set(value) = db.putInt(keys[20], value)
            
        var clickVideoDaily: Int
            get() = db.getInt(keys[21], 0)
            set(value) = db.putInt(keys[21], value)
            
        var clickMsgDaily: Int
            get() = db.getInt(keys[22], 0)
            set(value) = db.putInt(keys[22], value)
            
        var clickPlaqueDaily: Int
            get() = db.getInt(keys[23], 0)
            set(value) = db.putInt(keys[23], value)
            
        var clickSplashDaily: Int
            get() = db.getInt(keys[24], 0)
            set(value) = db.putInt(keys[24], value)
            
        /**
         * Click times are stored apart from show times, so click periods and show periods are
         * checked independently.
         */
        var atVideoClickLast: Long
            get() = db.getLong(keys[25], 0)
            set(value) = db.putLong(keys[25], value)
            
        var atMsgClickLast: Long
            get() = db.getLong(keys[26], 0)
            set(value) = db.putLong(keys[26], value)
            
        var atPlaqueClickLast: Long
            get() = db.getLong(keys[27], 0)
            set(value) = db.putLong(keys[27], value)
            
        var atSplashClickLast: Long
            get() = db.getLong(keys[28], 0)
            set(value) = db.putLong(keys[28], value)
            
        /**
         * Highest count one aid reached within the click period, taken from clickCounts.
         */
        var clickVideoMcontDaily: Int
            get() = db.getInt(keys[29], 0)
            set(value) = db.putInt(keys[29], value)
            
        var clickMsgMcontDaily: Int
            get() = db.getInt(keys[30], 0)
            set(value) = db.putInt(keys[30], value)
            
        var clickPlaqueMcontDaily: Int
            get() = db.getInt(keys[31], 0)
            set(value) = db.putInt(keys[31], value)
            
        var clickSplashMcontDaily: Int
            get() = db.getInt(keys[32], 0)
            set(value) = db.putInt(keys[32], value)
            
        /**
         * Daily ecpm sums are zeroed together with the daily ipu of the same type in onShown.
         */
        var cpmVideoDaily: Long
            get() = db.getLong(keys[33], 0)
            set(value) = db.putLong(keys[33], value)
            
        var cpmMsgDaily: Long
            get() = db.getLong(keys[34], 0)
            set(value) = db.putLong(keys[34], value)
            
        var cpmPlaqueDaily: Long
            get() = db.getLong(keys[35], 0)
            set(value) = db.putLong(keys[35], value)
            
        var cpmSplashDaily: Long
            get() = db.getLong(keys[36], 0)
            set(value) = db.putLong(keys[36], value)
            
        /**
         * Per-type daily maxima, zeroed with the daily sums and read by createReport for
         * totalRevenue.
         */
        var cpmVideoMax: Long
            get() = db.getLong(keys[37], 0)
            set(value) = db.putLong(keys[37], value)
            
        var cpmMsgMax: Long
            get() = db.getLong(keys[38], 0)
            set(value) = db.putLong(keys[38], value)
            
        var cpmPlaqueMax: Long
            get() = db.getLong(keys[39], 0)
            set(value) = db.putLong(keys[39], value)
            
        var cpmSplashMax: Long
            get() = db.getLong(keys[40], 0)
            set(value) = db.putLong(keys[40], value)
    }
}
