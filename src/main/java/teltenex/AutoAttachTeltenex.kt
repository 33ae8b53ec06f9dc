/*
 * Attaches the analytics local id. A stored uuid is reused if present; otherwise an id bundle is
 * requested on the UDID scope's IO dispatcher and its id and user properties are bound to Sensors.
 * A running flag from TeltenexCtl keeps a second concurrent request from starting. A failed
 * request schedules a fresh run on TeltenexCtl's scope after a random delay.
 */
package teltenex

import analytics.sensorsdata.Sensors
import app.flows.collectBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AutoAttachTeltenex : Runnable {

    private val scope: CoroutineScope
        get() = TeltenexCtl.scope

    override fun run() {
        // A non-empty stored uuid ends the run early: it becomes the local id and is published on
        // uuidFlow, and no request is made.
        TeltenexCtl.getUuid().takeIf { it.isNotEmpty() }?.let { existUuid ->
            TeltenexCtl.logger.debug("attach", "reuse uuid [$existUuid]")
            Sensors.instance.setLocalId(existUuid)
            TeltenexCtl.uuidFlow.value = existUuid
            return
        }
        UDID.getInstance().getScope().launch(Dispatchers.IO) {
            // If trySet fails, another attach holds the flag, so this launch exits without
            // clearing it.
            if (!TeltenexCtl.running().trySet()) {
                return@launch
            }
            // runCatching turns exceptions thrown by the request or its collection into a failure
            // result. Failed items inside the flow are skipped and do not count as a failure here.
            val attachResult = runCatching {
                TeltenexCtl.requestTeltenexRawIdIdBundle().collectBy { result ->
                    if (result.isFailure) {
                        return@collectBy
                    }
                    val bundle = result.getOrThrow()
                    val teltenexInfo = bundle.bundle
                    if (teltenexInfo != null) {
                        Sensors.instance.setLocalId(teltenexInfo.distinctId)
                        TeltenexCtl.logger.debug("attach", "bind uuid [${teltenexInfo.distinctId}]")
                    }
                    bundle.params?.let { raw ->
                        Sensors.instance.bindUserTeltenex(raw)
                        // teltenexInfo may be null here, so the logged uuid can read "null".
                        TeltenexCtl.logger.debug("attach", "bind user property [${teltenexInfo?.distinctId}]")
                    }
                }
            }
            if (attachResult.isFailure) {
                // retry after a random delay of 8 to 16 seconds
                scope.launch {
                    // Math.random returns values in [0,1), so the delay ranges from 8000 to just
                    // under 16000 ms; e.g. 0.5 gives 12000.
                    val delayMs = (Math.random() * 8000).toLong() + 8000L
                    TeltenexCtl.logger.info("attach", "retry after [$delayMs]")
                    delay(delayMs)
                    AutoAttachTeltenex().run()
                }
            }
            // The flag is cleared on both success and failure. The retry is only scheduled above,
            // so when the delayed run starts it can set the flag again.
            TeltenexCtl.running().tryUnset()
        }
    }
}
