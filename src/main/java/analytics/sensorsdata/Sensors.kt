/*
 * Wraps the Sensors Data SDK for identity binding, profile properties and the one-time install
 * event, behind a lazily built singleton. bindIdentify passes each id from the configured provider
 * to updateIdentify. updateIdentify identifies the SDK user, stores the id under "localid" and
 * publishes it to distinctIdState. Profile writes from bindTeltenexId and bindUserTeltenex are
 * launched on the GatesManager scope and wait on getLocalIdSuccessOnceFlow, so they run only after
 * an id has been published. Install tracking keeps a flag in the "ev:sensors" database so that
 * later calls skip it once it has been sent.
 */
package analytics.sensorsdata

import ad.log.GatesManager
import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.device.AppContext
import app.flows.AtomicFlag
import app.flows.collectBy
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Calendar
import storage.Database
import storage.DatabaseManager

class Sensors private constructor() {
    companion object {
        private val instanceLazy = lazy { Sensors() }

        val instance get() = instanceLazy.value

    }

    /**
     * Unit marks "no id yet". StateFlow skips equal values, so publishing the same id twice does
     * not wake collectors again.
     */
    private val distinctIdState = MutableStateFlow<Any>(Unit)

    private val localStore: Database = DatabaseManager.instance.open("ev:sensors")
    val lock = AtomicFlag()

    fun bindTeltenexId(uuid: String) {
        if (uuid.isEmpty()) {
            SdkConfig.logger.warn("teltenex", "empty uuid")
            return
        }

        // Returns immediately. The write waits until an id exists, so calling this before
        // identification still binds the uuid later.
        GatesManager.instance.scope.launch {
            //延时绑定
            getLocalIdSuccessOnceFlow().collectBy {
                //绑定成功,有值
                SensorsDataAPI.sharedInstance().profileSetOnce("udid", uuid);
                //单独设置首次归因时间
                SensorsDataAPI.sharedInstance().profileSetOnce("u_created_at", Calendar.getInstance().time)
                SdkConfig.logger.debug("teltenex", "bind uuid [$uuid], sdatdId:")
            }
        }
    }

    /**
     * Suspends for as long as the provider flow keeps emitting, and each emitted id goes through
     * updateIdentify.
     */
    suspend fun bindIdentify() {
        SdkConfig.instance.localIdProvider.get()
            .collectBy {
                updateIdentify(distinctId = it)
            }
    }

    fun bindUserTeltenex(json: JSONObject) {
        GatesManager.instance.scope.launch {

            //延后绑定
            getLocalIdSuccessOnceFlow().collectBy {
                //有值直接绑定
                SensorsDataAPI.sharedInstance().profileSet(json);
            }
        }
    }

    fun getLocalIdSuccessOnceFlow(): Flow<String> {
        // StateFlow replays its current value, so a caller arriving after an id is set fires at
        // once. take(1) ends the flow after that first id.
        return distinctIdState.filterNot { it is Unit }.take(1).map { it as String }
    }

    /**
     * Returns "" until setLocalId or updateIdentify has stored an id.
     */
    fun getLocalId(): String {
        return localStore.getString("localid", "")
    }

    /**
     * 判断当前绑定的给定渠道归因id是否有效
     *
     */
    fun isTeltenexIdValid(): Boolean {
        // A null SDK id becomes "" and fails the check. Otherwise the id must be exactly 18
        // characters long and contain "44".
        val distId: String = SensorsDataAPI.sharedInstance().distinctId ?: ""
        return distId.isNotEmpty() && distId.contains("44") && distId.length == 18
    }

    fun setLocalId(value: String) {
        localStore.putString("localid", value)
    }

    fun trackInstall(pCheck: Boolean = true): Int {
        // Any stored nonzero value counts as already tracked.
        val hasTracked = localStore.getInt("track:install", 0) != 0
        // Result codes: 1 means already tracked, 0 means the permission is missing, and 2 means
        // the install was sent now.
        val result: Int = when {
            hasTracked -> 1
            // Passing pCheck = false skips the permission check and sends regardless.
            pCheck && ContextCompat.checkSelfPermission(
                AppContext.context,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED -> 0
            else -> {
                val properties: JSONObject = JSONObject()
                properties.put("DownloadChannel", GatesManager.instance.config.channel)
                SensorsDataAPI.sharedInstance().trackAppInstall(properties)
                SdkConfig.logger.debug("", "mark install")
                // The flag is written only after trackAppInstall, so a 0 result leaves it unset
                // and a later call retries.
                localStore.putInt("track:install", 1)
                2
            }
        }

        SdkConfig.logger.debug("trackInstall", "result: $result, pCheck: $pCheck")
        return result
    }

    /**
     * Identify runs first and publishing runs last, so the waiting profile writes run against the
     * new id.
     */
    internal fun updateIdentify(distinctId: String) {
        SdkConfig.logger.debug("updateIdentify", "bind distinctId: $distinctId")
        SensorsDataAPI.sharedInstance().identify(distinctId)
        if (getLocalId() != distinctId) setLocalId(distinctId)
        distinctIdState.value = distinctId
    }
}
