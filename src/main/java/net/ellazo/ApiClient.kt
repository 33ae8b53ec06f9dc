package net.ellazo

import app.params.DeviceParams
import app.params.IdBundle
import teltenex.TeltenexCtl
import kotlinx.coroutines.flow.Flow
import app.net.AdApiFactory
import app.settings.Hosts
import java.util.concurrent.atomic.AtomicReference

object ApiClient {
    private val serviceHolder = AtomicReference<ApiService?>()

    class ApiService(private val raw: RawApi) {
        fun send(body: DeviceParams): Flow<IdBundle> = raw.send(body)
    }

    /**
     * Built on first access. TeltenexCtl.host is read only then, so later host changes are not
     * picked up by the cached instance.
     */
    val service: ApiService
        get() {
            val holder = serviceHolder
            val value = holder.get()
            if (value != null) return value

            val baseUrl = Hosts.resolve("https://${TeltenexCtl.host}/")
            val raw = AdApiFactory.create(baseUrl, RawApi::class.java, null)
            val service = ApiService(raw)

            // Another thread may have stored its instance first; use that one then
            return if (holder.compareAndSet(null, service)) {
                service
            } else {
                // Safe to assert non-null: the holder only ever goes from null to an instance
                // here.
                holder.get()!!
            }
        }
}
