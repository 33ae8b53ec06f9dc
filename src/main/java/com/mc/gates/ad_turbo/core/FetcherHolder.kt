package com.mc.gates.ad_turbo.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import ad.api.AdRequest
import ad.api.AdSlotRepository
import ad.log.GatesConfig
import app.flows.collectBy
import kotlinx.coroutines.launch
import ads.AdConfigResponse
import ads.StrategyConfig
import common.Event
import fetcher.FetcherFactory
import java.util.concurrent.atomic.AtomicReference

/**
 * 持有 fetcher factory，并把广告配置转换为策略配置后分发。
 */
object FetcherHolder {

    private val fetcherFactory = AtomicReference<FetcherFactory>()

    private val configLiveData = MutableLiveData<AdConfigResponse>()

    private class FetcherObserver : Observer<StrategyConfig> {

        override fun onChanged(strategy: StrategyConfig) {
            // setValue must be called on the main thread. Each mapped strategy is republished as
            // an Event with code 0 and an empty message.
            GatesConfig.instance.stateLiveData.value = Event(0, "", strategy)
        }

    }

    private fun toStrategyConfig(response: AdConfigResponse): StrategyConfig {
        // Reads gson from GatesRuntime.env, so setRtEnv must have run before the first config
        // arrives, or this throws IllegalStateException.
        return StrategyConfig(response, GatesRuntime.env.component().gson())
    }

    /**
     * live-data 的策略配置数据
     */
    val strategyLiveData: LiveData<StrategyConfig> = Transformations.map(configLiveData, ::toStrategyConfig)

    private val spareLiveData = MutableLiveData<Any>()

    /**
     * 连接 fetcher factory，成功后开始分发策略配置。
     *
     * @param fetcherFactory 工厂
     */
    fun attach(fetcherFactory: FetcherFactory) {
        val oldFactory = this.fetcherFactory.get()
        // Swaps only if the factory is still the one just read; if another attach changed it in
        // between, this call returns without registering an observer. Only the first attach
        // registers one.
        if (!this.fetcherFactory.compareAndSet(oldFactory, fetcherFactory)) return
        if (oldFactory == null) strategyLiveData.observeForever(FetcherObserver())
        // the strategy config comes from the ad server
        GatesRuntime.scope.launch {
            AdSlotRepository.api.fetchConfig(AdRequest.buildDefault()).collectBy { configLiveData.value = it }
        }
    }

}
