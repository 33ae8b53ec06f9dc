/*
 * Fetches slot configuration as a Flow from one of two lazily built API clients, choosing per call
 * by whether GatesManager reports ready. The main client's base URL is read from the gates domain
 * on first use. Output from the secondary client passes through SlotFlow, which relabels every
 * nested config before re-emitting it.
 */
package ad.api

import ad.log.GatesManager
import app.net.AdApiFactory
import app.settings.Hosts
import app.rit.SpaceConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

object AdSlotRepository {

    /**
     * Created on first access and reused afterwards, so the domain read at that moment stays fixed
     * for the process.
     */
    private val mainApiLazy = lazy {
        AdApiFactory.create(
            Hosts.resolve("https://" + GatesManager.instance.getDomain() + "/"),
            SlotApi::class.java,
            AdApiFactory.mainClient()
        )
    }

    private val secondaryApiLazy = lazy {
        AdApiFactory.create(Hosts.resolve("https://mock-api.example/"), SecondarySlotApi::class.java, AdApiFactory.secondaryClient())
    }

    private val mainApi: SlotApi by mainApiLazy
    private val secondaryApi: SecondarySlotApi by secondaryApiLazy

    val api: SlotApi get() = mainApi

    /**
     * Before gates are ready the whole request goes to the main API, and after that only the space
     * id is sent to the secondary API.
     */
    fun requireSlot(req: AdRequest): Flow<SpaceConfig> {
        val gatesManager = GatesManager.instance
        return if (!gatesManager.isReady) {
            api.requireSlot(req)
        } else {
            val secondaryFetch = secondaryApi.requireSlot(req.spaceId)
            SlotFlow(secondaryFetch)
        }
    }

    /**
     * 将下发的每个广告位配置的来源标记为 mock 后再交给下游。
     */
    private class SlotFlow(
        private val upstream: Flow<SpaceConfig>
    ) : Flow<SpaceConfig> {

        override suspend fun collect(collector: FlowCollector<SpaceConfig>) {
            upstream.collect(SlotFlowCollector(collector))
        }

        private class SlotFlowCollector(
            private val downstream: FlowCollector<SpaceConfig>
        ) : FlowCollector<SpaceConfig> {

            /**
             * Sets sourceName to "mock" on the config in place before forwarding it, skipping any
             * null group, detail or list.
             */
            override suspend fun emit(value: SpaceConfig) {
                value.ritGroup?.forEach { group ->
                    group.detail?.let { detail ->
                        detail.primaryConfigs?.forEach { it.sourceName = "mock" }
                        detail.secondaryConfigs?.forEach { it.sourceName = "mock" }
                        detail.tertiaryConfigs?.forEach { it.sourceName = "mock" }
                    }
                }
                downstream.emit(value)
            }
        }
    }
}
