/*
 * Gets an id bundle from a local key-value cache or, failing that, from the network, then turns it
 * into a JSON report of device, network and campaign fields and saves the resulting id and source
 * data. The main path is requestTeltenexRawIdIdBundle. It reads the cache and, on a miss, gathers
 * device ids and the install env and sends them through ApiClient. It then writes the bundle back
 * to the cache in the background, builds the params off the main thread and emits a Result. Its
 * onEach step pushes the distinctId into uuidFlow, which getTeltenexIdSuccessOnceFlow watches and
 * reuseUuid can seed from the store at start-up. The state shared across these steps is the store,
 * uuidFlow and TimeProvider's stored install fields.
 */
package teltenex

import android.os.Build
import ad.log.GatesManager
import app.device.AppContext
import app.device.JsonUtil
import app.device.NetworkUtils
import app.flows.AtomicFlag
import app.flows.collectBy
import app.kvstore.KvFile
import libs.LibraryRegistry
import app.params.AdParams
import app.params.DeviceParams
import app.params.IdBundle
import app.params.IdBundleResult
import storage.DatabaseManager
import app.time.TimeProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ellazo.ApiClient
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers

/**
 * Teltenex controller: requests, caches and stores the attribution id bundle.
 */
object TeltenexCtl {

  /**
   * Holds the uuid, source_data and source_plat entries that the setters below write and getUuid
   * reads.
   */
  val store = DatabaseManager.instance.open("gates:udid")

  var host = "tracking.example"
    private set

  /**
   * Unit is the "no id yet" marker, and any later String value is the id; the once-flow relies on
   * this by skipping Unit.
   */
  val uuidFlow = MutableStateFlow<Any>(Unit)

  init {
    // Forces the AdParams singleton to exist as soon as this object is first used.
    AdParams.getInstance()
  }

  /**
   * Handed out through running(); nothing in this object sets or reads it.
   */
  private val requestGate = AtomicFlag()
  val scope = MainScope()

  private fun buildParams(b: IdBundle, a: AdParams?): JSONObject {
    return JSONObject().apply {
      val mode = LibraryRegistry.getInstance().libs
      // The registered library with exactly this name supplies sdk_version; if none matches, the
      // field is empty.
      val turbo = mode.firstOrNull { it.name == "com.dn.vi.gates.ad:turbo" }

      // Turns the network-type codes 1 to 6 into labels, so 6 gives "wifi" and 0 or 7 give
      // "unknown".
      val nt = NetworkUtils.getNetworkType(AppContext.context).let {
        when (it) {
          1 -> "none"
          2 -> "2g"
          3 -> "3g"
          4 -> "4g"
          5 -> "5g"
          6 -> "wifi"
          else -> "unknown"
        }
      }

      put("distinct_id", b.distinctId)
      put("app_id", GatesManager.instance.config.appId)
      put("apk_channel", GatesManager.instance.config.channel)
      put("user_location", "")
      put("ip", b.adParams?.ip ?: "")
      put("sdk_version", turbo?.version.orEmpty())
      put("sdk_ascr_version", "3.0.0.20230323_1")
      put("app_version", getAppVersion().second.toString())
      put("os", "Android")
      put("os_version", Build.VERSION.SDK_INT.toString())
      put("model", Build.MODEL)
      put("network_type", nt)

      // True only when adParams exists and its promotion platform is not empty; null adParams
      // counts as empty, so this is false.
      val tr = !(b.adParams?.isSourcePromotionPlatformEmpty ?: true)
      put("tracking_result", tr)
      put("tracking_type", trackingTypeCode(b.trackingType))
      put("imei", UDID.getInstance().getPrimaryId())
      put("oaid", UDID.getInstance().getSecondaryId())
      put("androidid", UDID.getInstance().getUdid())
      put("mac", "") // no mac
      put("idfa", "") // iOS
      // This is the opposite of tracking_result: true when adParams is null or its platform is
      // empty.
      put("user_channel_type", b.adParams?.isSourcePromotionPlatformEmpty ?: true)
      put("tracking_longtitude", 0.0)
      put("tracking_latitude", 0.0)

      // 只有为归因成功的时候才会上送此字段
      val calendar: Calendar = Calendar.getInstance()
      if (tr) {
        // Uses the server time when it is positive and otherwise the device's current time; both
        // dates are formatted in the default locale.
        val per: Date = if (b.serverTime > 0) Date(b.serverTime) else Date(calendar.timeInMillis)
        put(
          "tracking_time",
          SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(per)
        )
        put(
          "tracking_date",
          SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(per)
        )
      }

      // When a is null, the receiver falls back to the shared AdParams instance, so the callback
      // and source fields below are read from it.
      with(a ?: AdParams.getInstance()) {
        put("source_promotion_platform", a?.sourcePromotionPlatform?.takeIf { it.isNotEmpty() } ?: "default")
        put("source_promotion_mode_name", "") // 该字段上送为空
        put("callback_url", callbackUrl)
        put("callback_param", callbackParm)
        put("source_cid", cid)
        put("source_cid_name", cidName)
        put("source_campaignid", projectIdOrCampaignId)
        put("source_campaignid_name", projectNameOrCampaignName)
        put("source_adid", promotionIdOrAid)
        put("source_adid_name", promotionNameOrAidName)
        put("source_union_site", unionSite)
        put("source_encrypted_position_id", "") // 该字段上送为空
        put("source_csite", csite)
        put("source_ctype", ctype)
        put("source_advertiser_id", advertiserId)
        put("source_vid", "") // 该字段上送为空
      }

      put("activate_state", false)
      put("activate_state_callback_time", "")
      put("deep_state", false)
      put("deep_state_callback_time", "")
      put("ret_state", false)
    }
  }

  private fun syncInstallTime(b: IdBundle) {
    logger.debug("request", "sync install and active time [${b.installTime}], [${b.installCount}], [${b.activeTime}]")
    val install = b.installTime
    val active = b.activeTime

    TimeProvider.apply {
      storedActiveAt = install
      // An unknown install or installCount -1 stores 1; otherwise the value is raised to at least
      // 1, so 0 becomes 1 and 5 stays 5.
      storedInstallCount = if (b.isInstallUnknown || b.installCount == -1) {
        1
      } else {
        active.coerceAtLeast(1)
      }
    }
  }

  private fun syncInstallEnv(s: String) {
    logger.debug("request", "sync install env [$s]")
    TimeProvider.apply {
      storedInstallCode = s
    }
  }

  /**
   * Unrecognised names, including an empty string, map to 0.
   */
  fun trackingTypeCode(type: String): Int {
    return when (type) {
      "oaid" -> 1
      "android_id" -> 2
      "imei" -> 3
      "mac" -> 4
      "ipua" -> 5
      "ip" -> 6
      else -> 0
    }
  }

  /**
   * Any failure, such as the package lookup throwing, gives ("", 0) instead of an exception.
   */
  fun getAppVersion(): Pair<String, Int> {
    val ct = AppContext.app
    return kotlin.runCatching {
      val info = ct.packageManager.getPackageInfo(ct.packageName, 0)
      return@runCatching info.versionName to info.versionCode
    }.fold({ it }, { Pair("", 0) })
  }

  // Emits the first id that replaces the initial placeholder, once.
  fun getTeltenexIdSuccessOnceFlow(): Flow<String> = uuidFlow
    .filterNot { it is Unit }
    .take(1)
    .map { it as String }

  fun running(): AtomicFlag = requestGate

  val logger get() = UDID.getInstance().logger

  fun getUuid(): String {
    return store.getString("uuid", "")
  }

  fun setUuid(value: String) {
    store.putString("uuid", value)
  }

  fun setSourceData(value: String) {
    store.putString("source_data", value)
  }

  fun setSourcePlat(value: String) {
    store.putString("source_plat", value)
  }

  /**
   * Only a non-empty stored value is pushed, so on a first run uuidFlow stays Unit and once-flow
   * subscribers keep waiting.
   */
  fun reuseUuid() {
    getUuid().let {
      if (!it.isNullOrEmpty()) {
        logger.debug("init", "reuse uuid [$it]")
        uuidFlow.value = it
      }
    }
  }

  fun requestTeltenexRawIdIdBundle(): Flow<Result<IdBundleResult>> {
    val key = "idid_bundle"
    return flow {
      // The cache counts only when the stored string is non-empty and parses to a bundle with a
      // non-empty distinctId; otherwise bundle stays null and the network path runs.
      var bundle = KvFile.getString(key)
        .map { it.value?.takeIf { s -> s.isNotEmpty() }?.let { s -> JsonUtil.fromJson(s, IdBundle::class.java) }?.takeIf { l -> l.distinctId.isNotEmpty() } }
        .flowOn(Dispatchers.Default)
        .catch { }
        .first()

      if (bundle != null) {
        logger.debug("request", "IDID from local cache")
      } else {

        val udid = UDID.getInstance()
        val p = udid.getPrimaryId()
        val u = udid.getUdid()
        // OAID errors are only logged here, and a null oaid is sent as an empty string below.
        val o = udid.getOaidFlow().catch { logger.error("res", "response error", it) }.first()
        val b = InstallEnv().build()

        val cp = DeviceParams().apply {
          appId = GatesManager.instance.config.appId
          imei1 = udid.getPrimaryId()
          deviceId = udid.getUdid()
          oaid = o ?: ""
          ua = Build.MODEL
          installCode = b
        }

        logger.debug("request", "apply uuid")
        // The install code is saved before the request, so it is stored even when the request
        // yields no bundle.
        syncInstallEnv(b)

        // Each bundle that collectBy delivers overwrites the variable, so bundle is non-null
        // afterwards only if something arrived.
        ApiClient.service.send(cp).collectBy {
          bundle = it
        }

        bundle?.let { online ->
          // store raw data
          scope.launch(Dispatchers.Default) {
            KvFile.putString(key, JsonUtil.toJson(online) ?: "").collectBy {
              logger.debug("request", "IDID dump to local")
            }
          }
          logger.debug("request", "IDID from online")
          syncInstallTime(online)
        }
      }

      // With no bundle from either path, one failure is emitted and the flow ends, so the onEach
      // side effects below do nothing.
      if (bundle == null) {
        logger.warn("request", "IDID is null")
        emit(kotlin.Result.failure(Exception("null idid data")))
        return@flow
      }

      val result = IdBundleResult().apply {
        this.bundle = bundle
      }
      // Building the JSON, including the version and network lookups, is moved onto the Default
      // dispatcher.
      withContext(Dispatchers.Default) {
        result.params = buildParams(bundle!!, bundle?.adParams)
      }

      emit(kotlin.Result.success(result))
    }.onEach {
      // Only a success result changes state. A non-empty distinctId updates uuidFlow and so
      // completes getTeltenexIdSuccessOnceFlow subscribers, and the store receives the id, the
      // serialized adParams (or an empty string) and the platform.
      it.onSuccess { b ->

        b.bundle?.let { b ->
          if (b.distinctId.isNotEmpty()) uuidFlow.value = b.distinctId
          setUuid(b.distinctId)
          val data = b.adParams.let { p -> p?.let { JsonUtil.toJson(p) } ?: "" }
          setSourceData(data)

          // Gives "default" when adParams is null or its platform is empty, and otherwise the
          // platform itself, matching the rule used in buildParams.
          val per = if (b.adParams?.isSourcePromotionPlatformEmpty ?: true) {
            "default"
          } else {
            b.adParams?.sourcePromotionPlatform ?: ""
          }

          setSourcePlat(per)
        }
      }
    }
  }

}
