/*
 * Supplies the analytics distinct id as a Flow. A valid teltenex id makes the SDK log out and emit
 * its own id. Otherwise a stored local id is reused, and only when it is empty is a new id built
 * from device identifiers, hashed and salted.
 */
package analytics.sensorsdata

import teltenex.UDID
import com.brilavan.social.alipay.MD5
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import ad.log.GatesManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import app.log.Logger
import util.Supplier

class DistinctIdSupplier : Supplier<Flow<String>> {

    /**
     * Read from Sensors again on every access instead of being captured once.
     */
    private val cachedDistinctId: String
        get() = Sensors.instance.getLocalId()

    private val logger: Logger
        get() = SdkConfig.logger

    override fun get(): Flow<String> {
        if (Sensors.instance.isTeltenexIdValid()) {
            // Logout runs before distinctId is read, so the emitted value is what the SDK reports
            // after logging out.
            SensorsDataAPI.sharedInstance().logout()
            val distinctId = SensorsDataAPI.sharedInstance().distinctId
            logger.debug("IdSupplier", "bind distinct with old rule:$distinctId")
            return flowOf(distinctId)
        } else {
            val cacheId = cachedDistinctId
            return if (cacheId.isEmpty()) {
                logger.warn("IdSupplier", "generate new distinct id")
                val salt = GatesManager.instance.config.salt
                // A failing oaid flow emits an empty string instead of ending, so the map still
                // runs and falls back to the secondary id.
                return UDID.getInstance().getOaidFlow().catch {
                    emit("")
                }.map {
                    val oaid = (it.takeUnless { raw -> raw.isNullOrEmpty() } ?: UDID.getInstance().getSecondaryId())
                        .takeIf(::isValidId)
                    // Without a valid oaid, prefer the android id and fall back to the imei.
                    val oaidOrId = when {
                        oaid.isNullOrEmpty() -> {
                            val androidId = UDID.getInstance().getUdid().takeIf(::isValidId).orEmpty()
                            val imeid = UDID.getInstance().getPrimaryId().takeIf(::isValidId).orEmpty()
                            logger.debug("IdSupplier", "androidId: $androidId")
                            logger.debug("IdSupplier", "imeid: $imeid")
                            androidId.ifEmpty { imeid }
                        }

                        else -> {
                            logger.debug("IdSupplier", "oaid: $oaid")
                            oaid
                        }
                    }
                    // For salt "k7" and hash "abc", the result is "sak7abc".
                    val distinct = MD5.sign1(oaidOrId, "UTF-8").let { "sa$salt$it" }
                    logger.warn("IdSupplier", "distinct: $distinct")
                    distinct
                }
            } else {
                logger.debug("IdSupplier", "use cached localId:$cacheId")
                flowOf(cacheId)
            }
        }
    }

    companion object {

        /**
         * Rejects null or empty ids and any id with a dash-separated part made only of spaces and
         * zeros. "0000-1a2b" and "1a2b-" fail, because the trailing empty part counts as all-zero,
         * while "1a2b-3c" passes.
         */
        fun isValidId(id: String?): Boolean {
            if (id.isNullOrEmpty()) {
                return false
            }
            val parts = id.split('-')
            for (part in parts) {
                if (part.all { it == ' ' || it == '0' }) {
                    return false
                }
            }
            return true
        }
    }
}
