/*
 * Builds ad event parameters and sends them through the event framework. initAnalytics registers
 * EventCounter as an EventManager listener, at most once behind an AtomicFlag, and adds a
 * ParamsListener interpolator. That interpolator merges shared app fields, the current user group,
 * the home-show count and install and activity figures into each outgoing event map. EventCounter
 * keeps per-event counts in DatabaseManager storage and enables GatesRuntime when a first-time
 * milestone or a group change marks an event. The report methods turn ad objects and ad states
 * into parameter maps and pass them to EventRouter or TrackManager.
 */
package ads.report

import ad.log.GatesConfig
import ad.log.GatesManager
import ad.ugroup.UGroupManager
import ads.api.Ad
import ads.AdInfo
import ads.AdMeta
import ads.AdState
import ads.BundleSerializable
import ads.StrategyParams
import app.device.AppContext
import app.flows.AtomicFlag
import app.time.TimeProvider
import app.time.TimeUtil
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.GatesRuntime
import storage.Database
import storage.DatabaseManager
import gates.event.Interpolator
import gates.event.EventManager
import gates.event.EventRouter
import gates.event.EventSettings
import gates.event.EventTracker
import gates.event.TrackManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

object AdEventReporter {
    /**
     * Filled by buildCommonParams on the first interpolated event. While this map is still empty,
     * each interpolate call builds it again.
     */
    private var commonParams: Map<String, String> = emptyMap()

    /**
     * Caches the first-open timestamp and its formatted text, so the text is formatted again only
     * when TimeProvider returns a different time.
     */
    private class ActiveTimeHolder {
        // 首次打开App时间
        var activeTime: String = ""
        private var mFirstOpenTime: Long = 0

        fun getFirstOpenTime(): Long {
            return mFirstOpenTime
        }

        fun setFirstOpenTime(value: Long) {
            mFirstOpenTime = value
        }

        // Uses the device default locale and time zone. For example, timestamp 0 in a UTC zone
        // gives 1970-01-01 00:00:00.
        @Synchronized
        fun formatActiveTime() {
            val timestamp: Long = mFirstOpenTime
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            activeTime = formatter.format(Date(timestamp))
        }
    }

    /**
     * Holds one ActiveTimes for base key ipu:app, backed by the database opened as gates:ugroup.
     * Kotlin creates it on the object's first access.
     */
    object UgroupHolder {
        private val ugroupCounter: ActiveTimes = ActiveTimes("ipu:app", createUgroupStorage())

        fun getUgroupCounter(): ActiveTimes {
            return UgroupHolder.ugroupCounter
        }

        private fun createUgroupStorage(): Database {
            val manager = DatabaseManager.instance
            return manager.open("gates:ugroup")
        }
    }

    /**
     * A single instance that serves as the EventTracker registered in initAnalytics and as the
     * source of the home-show count that ParamsListener writes.
     */
    private val eventCounter = EventCounter()

    private val activeTimeState = ActiveTimeHolder()

    private class ParamsListener() : Interpolator {
        override fun interpolate(
            event: String,
            eventScope: String,
            eventType: String,
            map: MutableMap<String, Any>
        ) {
            // buildCommonParams replaces the whole map at once, so once it is non-empty every
            // later event reuses it.
            if (commonParams.isEmpty()) {
                synchronized(this) {
                    buildCommonParams()
                }
            }
            // Common params go in first, so the event's own values and those written below
            // replace any common key with the same name.
            val own = HashMap(map)
            map.putAll(commonParams)

            // ad_ugroup is written before the event's own values are restored, so an event that
            // already carries ad_ugroup keeps its own value.
            map["ad_ugroup"] = fetchUgroup()
            map.putAll(own)

            // event_scope, gates__home_seq and the install fields are written after the restore,
            // so they replace any key of the same name that the event brought.
            map["event_scope"] = eventScope

            // Reads whatever app_home_show count is stored at this moment. For example, a stored 3
            // is sent as the string "3".
            map["gates__home_seq"] = eventCounter.getAppHomeShowCount().toString()

            fillInstallParams(map)
        }
    }

    /**
     * Counts events in persistent storage. When a first-time milestone or a group change marks the
     * event, it calls GatesRuntime.setEnabled(true).
     */
    private class EventCounter() : EventTracker {
        /**
         * initAnalytics adds this counter as a listener only when trySet on this flag returns
         * true, so repeated calls do not register it twice.
         */
        private val lock = AtomicFlag()
        private val storage = DatabaseManager.instance
        /**
         * Maps each counted event name to its storage key, for example home to ev:c:home. Only
         * these four names are incremented.
         */
        private val eventKeys = listOf(
            "app_home_show",
            "phase",
            "home",
            "is_open_app"
        ).associateWith { "ev:c:$it" }
        /**
         * Events whose name contains one of these substrings are not counted, but they can still
         * mark a group change further down.
         */
        private val scenePrefixes: List<String> = listOf("scenes_", "B_lock_")

        fun getLock(): AtomicFlag {
            return lock
        }

        private fun countEvent(event: String, params: Map<String, Any?>) {
            val incrementAction = eventKeys[event]
            val markerAction = scenePrefixes.find { event.contains(it) }
            // Events with neither a counter key nor a matching scene prefix leave storage
            // untouched.
            if (incrementAction.isNullOrEmpty() && markerAction.isNullOrEmpty()) return

            // Events that only match a scene prefix get newCount 0 and cause no write. For
            // example, the third app_home_show reads 2, stores 3 and yields 3.
            val newCount = if (incrementAction.isNullOrEmpty()) 0
                else (storage.getInt(incrementAction, 0) + 1).also {
                    storage.putInt(incrementAction, it)
                }

            var marked = when(event) {
                "app_home_show" -> {
                    // 第一次展示主界面时更新用户分组
                    val firstShow = newCount == 1
                    // The result of saveUgroup is ignored here; only the first show (newCount 1)
                    // marks the event.
                    if (firstShow) UgroupStore.saveUgroup("1066B_B")
                    firstShow
                }
                "home" -> {
                    // Only a home event whose first_popup parameter equals the string show
                    // advances the separate popup counter. Other home events were still counted
                    // above but are not marked.
                    val popupShown = params["first_popup"] == "show"
                    if (popupShown) {
                        val firstPopupShowCount = getFirstPopupCount() + 1
                        setFirstPopupCount(firstPopupShowCount)

                        // 仅第一次弹出时更新用户分组
                        val showFirstPopupAd = (firstPopupShowCount == 1)
                        if (showFirstPopupAd) {
                            UgroupStore.saveUgroup("1066C_C")
                        }
                        showFirstPopupAd
                    } else false
                }
                "is_open_app" -> {
                    // newCount is at least 1 after the increment above. The event is marked when
                    // saveUgroup changed the stored group, or when ev:last_refresh is still 0,
                    // which is then raised to 1.
                    if (newCount >= 1) {
                        var firstRefreshLastPageAndTriggerAd = UgroupStore.saveUgroup("1066C_C")

                        // 仅第一次计数时标记
                        if (getLastRefreshCount() == 0) {
                            firstRefreshLastPageAndTriggerAd = true
                            setLastRefreshCount(getLastRefreshCount() + 1)
                        }
                        firstRefreshLastPageAndTriggerAd
                    } else false
                }
                else -> {
                    false
                }
            }
            // Because && short-circuits, saveUgroup runs here only for events matching a scene
            // prefix. A true result, meaning the group actually changed, marks the event even if
            // the when branch did not.
            marked = ( !markerAction.isNullOrEmpty()
                    && event.contains(markerAction)
                    && UgroupStore.saveUgroup("1066C_C")) || marked

            // An unmarked event, or a null transformer, leaves GatesRuntime as it was.
            if (marked &&
                GatesConfig.instance.transformer != null
            ) {
                GatesRuntime.setEnabled(true)
            }
        }

        /**
         * Every event delivered to this listener goes through countEvent, whatever its scope or
         * type.
         */
        override fun send(
            event: String,
            eventScope: String,
            eventType: String,
            map: Map<String, Any>
        ) {
            countEvent(event, map)
        }

        fun getFirstPopupCount(): Int {
            // Stored separately from ev:c:home, so home events and popup shows are counted
            // independently.
            return storage.getInt("ev:c:home:first_popup", 0)
        }

        /**
         * 获取应用主界面展示次数
         */
        fun getAppHomeShowCount(): Int {
            return storage.getInt("ev:c:app_home_show", 0)
        }

        /**
         * countEvent only ever moves this value from 0 to 1, so it acts as a one-time marker.
         */
        fun getLastRefreshCount(): Int {
            return storage.getInt("ev:last_refresh", 0)
        }

        fun setLastRefreshCount(i: Int) {
            storage.putInt("ev:last_refresh", i)
        }

        fun setFirstPopupCount(i: Int) {
            storage.putInt("ev:c:home:first_popup", i)
        }
    }

    private fun buildCommonParams() {
        val installInfo = AppContext.appName
        val commonParams = ArrayMap<String, String>()
        val runtime = GatesManager.instance
        commonParams["app_id"] = runtime.config.appId
        // app_id and appid carry the same value under two names.
        commonParams["appid"] = runtime.config.appId
        commonParams["app_id_name"] = installInfo
        commonParams["pid"] = runtime.config.pid
        commonParams["buy_act"] = runtime.config.buyAct
        commonParams["buy_id"] = runtime.config.buyId

        // A missing AdLoader config gives an empty ad_cfg_md5 instead of dropping the key.
        val adCfgMd5 = AdLoader.config?.configKey ?: ""
        commonParams["ad_cfg_md5"] = adCfgMd5
        commonParams["gates__v"] = "v3"
        commonParams["gates__vc"] = "3.0.1.20230403_1"

        // The field is assigned only after every key has been put into the new map.
        this.commonParams = commonParams
    }

    private fun fillInstallParams(params: MutableMap<String, Any>) {
        // All of the ad show figures below are read from this one report object.
        val ugroupReportData = UGroupManager.getInstance().createReport(true)

        val timeProvider = TimeProvider
        var firstOpenTime = timeProvider.getTime()
        // An install count of 0 or 1 counts as a first install; 2 or more does not.
        var firstInstall: Boolean = timeProvider.storedInstallCount <= 1

        var firstDay = true
        // A time of 0 or less skips the refresh. first_open_time then keeps its earlier text
        // (empty before any valid time) and is_first_day stays true.
        if (firstOpenTime > 0) {
            if (activeTimeState.getFirstOpenTime() != firstOpenTime) {
                activeTimeState.setFirstOpenTime(firstOpenTime)
                activeTimeState.formatActiveTime()
            }

            // 首次激活当天
            firstDay = TimeUtil.check(firstOpenTime).first
        }

        params["is_first_install"] = firstInstall

        // 首次激活当天
        params["is_first_day"] = firstDay

        // 首次打开App时间
        params["first_open_time"] = activeTimeState.activeTime

        // 累计激活次数
        params["active_times_all"] = UgroupHolder.getUgroupCounter().getTotalCount()

        // 当日激活次数
        params["active_times_today"] =
            UgroupHolder.getUgroupCounter().getTodayCount()

        // 累计广告展示次数
        params["ad_show_times_all"] = ugroupReportData.totalIpu

        // 累计视频广告展示次数
        params["video_ad_show_times_all"] = ugroupReportData.videoTotalIpu

        // 单日广告展示次数
        params["ad_show_times_today"] = ugroupReportData.getAdIpuSum()

        // 单日视频广告展示次数
        params["video_ad_show_times_today"] = ugroupReportData.getInterstitialIpu()

        params["gates__install_count"] = timeProvider.storedInstallCount

        params["gates__install_code"] = timeProvider.storedInstallCode
    }

    private fun fetchUgroup(): String {
        return UGroupManager.getInstance().getCurrentAdSource()
    }

    fun buildAdEventName(ad: Any, key: String): String {
        val strategyType = when {
            ad is Map<*, *> -> ad["strategyType"]?.toString()
            ad is Ad -> ad.getInfoPair().second
            ad is AdInfo -> ad.strategyType
            ad is StrategyParams -> ad.strategyType
            ad is AdMeta -> ad.ext.platformType
            else -> null
        }

        // For example, key show gives ad_show.
        var name = "ad_$key"
        return name
    }

    /**
     * The code is sent as a string; for example, 401 gives gates_err_code "401".
     */
    fun buildErrorMap(code: Int, msg: String, msgExt: String): ArrayMap<String, String> {
        val arr = kotlin.arrayOf(
            "gates_err_code" to code.toString(),
            "gates_err_msg" to msg,
            "gates_err_msg_ext1" to msgExt
        )
        return arrayMapOf(*arr)
    }

    /**
     * Writes into the caller's map, replacing any existing code and message. Unlike buildErrorMap,
     * it adds no ext1 field.
     */
    fun putErrorInfo(code: Int, msg: String, mutableMap: MutableMap<String, Any>) {
        mutableMap["gates_err_code"] = code.toString()
        mutableMap["gates_err_msg"] = msg
    }

    /**
     * 构建广告参数
     *
     * @param ad 广告对象
     * @return 包含广告参数的 Map
     */
    fun buildAdParams(ad: Any): MutableMap<String, Any> {
        // An ad that is not BundleSerializable yields an empty map that callers can still add to.
        val evParams: MutableMap<String, Any> = ArrayMap<String, Any>()
        if (ad is BundleSerializable) {
            ad.fillBundle(evParams)
        }
        return evParams
    }

    /**
     * RESUMED gives resume, DESTROYED gives destroy, and every other state gives pause. A null
     * owner gives none.
     */
    fun getLifecycleState(owner: LifecycleOwner?): String {
        var lifecycleState = "none"
        if (owner != null) {
            val curState = owner.lifecycle.currentState
            lifecycleState = if (curState.isAtLeast(Lifecycle.State.RESUMED)) {
                "resume"
            } else if (curState === Lifecycle.State.DESTROYED) {
                "destroy"
            } else {
                "pause"
            }
        }
        return lifecycleState
    }

    /**
     * 初始化广告事件跟踪器
     */
    fun initAnalytics() {
        val counter : EventCounter = eventCounter
        if (counter.getLock().trySet()) {
            val manager = EventManager.instance
            manager.addListener(counter)
        }
        // Unlike the listener registration above, these settings and the interpolator are applied
        // on each call.
        val eventSettings = EventSettings.getInstance()
        eventSettings.put("app_id", GatesManager.instance.config.appId)
        eventSettings.put("appid", GatesManager.instance.config.appId)
        eventSettings.put("pid", GatesManager.instance.config.pid)

        eventSettings.addInterpolator(ParamsListener())
    }

    /**
     * 发送广告事件
     *
     * @param ev         事件名称
     * @param eventScope 事件范围
     * @param map        附加的参数
     */
    fun trackEvent(ev: String, eventScope: String, map: Map<String, Any>) {
        val broker = EventRouter
        // Scopes that EventRouter.isAdScope accepts are sent with type ad; all others are sent
        // with type state.
        broker.send(ev, eventScope, if (broker.isAdScope(eventScope)) {
            "ad"
        } else {
            "state"
        }, map)
    }

    fun onAdStateChanged(ad: BundleSerializable, adState: AdState,
                         meta: AdMeta?, map: Map<String, Any>) {
        // Only SHOWING, SHOWN and ONPAID produce an event through reportAdEvent. For example,
        // SHOWN gives ad_showed.
        val event: String? = when(adState) {
            AdState.SHOWING -> "show"
            AdState.SHOWN -> "showed"
            AdState.ONPAID -> "pay"
            AdState.CLICKED,
            AdState.CLOSED -> null
            else -> null
        }
        val adPosName = meta?.adPos ?: ""
        event?.let {
            reportAdEvent(ad, it, adPosName, map)
        }

        // For SHOWN, CLICKED and CLOSED the ad must also be an Ad, because it is cast before it
        // reaches AdReportLogger.
        when(adState) {
            AdState.SHOWN -> AdReportLogger.reportImpression(ad as Ad, adPosName)
            AdState.CLICKED -> AdReportLogger.reportClick(ad as Ad, adPosName)
            AdState.CLOSED -> AdReportLogger.reportClose(ad as Ad, adPosName)
            else -> {}
        }
    }

    fun reportAdEvent(ad: BundleSerializable, evKey: String, showPositionName: String = "",
                      map: Map<String, Any> = emptyMap()) {
        val ev = buildAdEventName(ad, evKey)
        val adParams = AdEventReporter.buildAdParams(ad)
        // The ad's bundle fields go in first, so a key of the same name in map replaces them.
        if (map.isNotEmpty()) {
            adParams.putAll(map)
        }
        // ad_pos is set only for a non-empty position name. An ad_pos entry in map still takes
        // effect, because map is applied again afterwards.
        if (showPositionName.isNotEmpty()) {
            adParams["ad_pos"] = showPositionName
        }
        if (map.isNotEmpty()) {
            adParams.putAll(map)
        }
        // Sent with scope ad, which trackEvent types according to EventRouter.isAdScope.
        trackEvent(ev, "ad", adParams)
    }

    fun reportAdState(adInfo: BundleSerializable, adState: AdState) {
        // Nothing is tracked until EventManager reports that it is initialized.
        if (!EventManager.instance.initialized) {
            return
        }

        val eventName: String? = when (adState) {
            AdState.SHOWING -> "dnwx_self_ad"
            AdState.SHOWN -> "dnwx_ad"
            AdState.CLICKED -> "dnwx_clicked_ad"
            AdState.LOADING -> "dnwx_load_ad"
            AdState.LOADED -> "dnwx_loaded_ad"
            AdState.LOAD_FAIL -> "dnwx_load_fail"
            else -> null
        }

        if (!eventName.isNullOrEmpty()) {
            val params: MutableMap<String, Any> = ArrayMap<String, Any>()
            adInfo.fillBundle(params)
            // A missing ecpm is reported as the string -1.
            if (!params.containsKey("ecpm")) {
                params["ecpm"] = "-1"
            }
            // ad_status carries the numeric code of the state as a string.
            params["ad_status"] = adState.code.toString()
            val tracker = TrackManager.instance
            val strMap = HashMap<String, String>(params.size)
            // The map is converted by EventRouter's toCompat into the pre-sized string map, and
            // the result is cast to HashMap<String, String> for TrackManager.
            tracker.track(eventName, with(EventRouter) { params.toCompat(strMap) } as HashMap<String, String>)
            params.clear()
        }
    }
}
