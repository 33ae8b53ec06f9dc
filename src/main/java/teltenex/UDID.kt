/*
 * Singleton that reads device identifiers from system helpers, turning null into an empty string.
 * It exposes the secondary id as a flow of one value, taken directly from the system or awaited
 * through a registered OaidListener. Its MainScope serves its own startup work and is also
 * borrowed by AutoAttachTeltenex. After the app-created flag is collected, it waits a second,
 * clears the oaid cache, and then either runs an attach or reuses the stored uuid, depending on
 * whether events are enabled.
 */
package teltenex

import analytics.sensorsdata.SdkConfig
import android.content.Context
import app.device.AppContext
import deviceid.OaidListener
import deviceid.clearOaidCache
import deviceid.getDeviceIdFromSys
import deviceid.getOaidFromSys
import deviceid.getPrimaryIdFromSys
import deviceid.registerOaid
import app.flows.collectBy
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.onSuccess
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import lifecycle.AppCreatedHolder
import app.log.LogManager
import app.log.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UDID private constructor() {

    val logger: Logger = LogManager.getInstance().getLogger("udid")
    private val scope = MainScope()

    fun getScope() = scope

    /**
     * A null from the system helper becomes an empty string; getPrimaryId and getSecondaryId
     * follow the same rule.
     */
    fun getUdid(): String {
        return getDeviceIdFromSys(getAppContext()) ?: ""
    }

    fun getPrimaryId(): String {
        return getPrimaryIdFromSys(getAppContext()) ?: ""
    }

    fun getSecondaryId(): String {
        return getOaidFromSys(getAppContext()) ?: ""
    }

    fun getAppContext(): Context {
        return AppContext.app
    }

    fun getDeviceId(): String {
        return getUdid()
    }

    /**
     * Emits at most one value and then closes. A non-empty id from the system is sent at once;
     * otherwise the listener's value is sent, with null turned into an empty string. A listener
     * error cancels the flow with a CancellationException that wraps the cause.
     */
    fun getOaidFlow(): Flow<String> = callbackFlow {
        val oaid: String? = getSecondaryId()
        if (!oaid.isNullOrEmpty()) {
            trySendBlocking(oaid)
                .onSuccess { channel.close() }
                .onFailure { e ->
                    logger.error("oaid", "send flow error", e)
                    channel.close()
                }
            // callbackFlow needs the channel closed before its block ends, and both branches above
            // close it, so this path can skip awaitClose.
            return@callbackFlow
        }
        val listener = object : OaidListener {
            override fun onOaid(oaid: String?) {
                val value = oaid ?: ""
                trySendBlocking(value)
                    .onSuccess { channel.close() }
                    .onFailure { e ->
                        logger.error("oaid", "send flow error", e)
                        channel.close()
                    }
            }
            override fun onError(ex: Exception) {
                logger.error("oaid", "get oaid error", ex)
                cancel(CancellationException("OAID Error", ex))
            }
        }
        // Register callback
        registerOaid(getAppContext(), listener)
        // Suspends until the listener closes the channel or the collector cancels; the empty block
        // means no listener is unregistered on close.
        awaitClose { }
    }

    /**
     * Same contract as getOaidFlow, built on suspendCancellableCoroutine. The collector suspends
     * until the system id or the listener resumes it, then emits that single value. A listener
     * error fails the flow with a CancellationException.
     */
    fun getOaidFlow2(): Flow<String> = flow {
        val value = suspendCancellableCoroutine<String> { continuation ->
            val oaid: String? = getSecondaryId()
            if (!oaid.isNullOrEmpty()) {
                continuation.resume(oaid)
            } else {
                val listener = object : OaidListener {
                    override fun onOaid(oaid: String?) {
                        continuation.resume(oaid ?: "")
                    }
                    override fun onError(ex: Exception) {
                        logger.error("oaid", "get oaid error", ex)
                        continuation.resumeWithException(CancellationException("OAID Error", ex))
                    }
                }
                registerOaid(getAppContext(), listener)
            }
        }
        emit(value)
    }

    fun clearCache() {
        clearOaidCache(AppContext.app)
    }

    fun onAppCreated() {
        // Launched in the MainScope, so cancelling that scope stops the wait and everything after
        // it.
        scope.launch {
            AppCreatedHolder.getInstance().flag().collectBy {
                // check attach
                delay(1_000)
                // The cache is cleared after the one-second delay and before either branch below
                // runs.
                clearCache()
                // Attach runs only when events are enabled; otherwise the stored uuid is reused.
                if (SdkConfig.instance.isEventsEnabled) {
                    AutoAttachTeltenex().run()
                } else {
                    TeltenexCtl.reuseUuid()
                }

            }
        }
    }


    companion object {

        /**
         * lazy initialises under synchronisation by default, so concurrent getInstance calls share
         * one UDID and one MainScope.
         */
        private val holder: Lazy<UDID> = lazy { UDID() }

        fun getInstance() = holder.value

    }

}
