package com.mc.gates.ad_turbo.core

import ad.log.AdLoader
import ads.AdMeta
import runtime.AdContext

/**
 * 获得 AdStrategy。
 */
fun AdContext.asAdStrategy(): AdStrategy {
    // Unchecked cast; any AdContext that is not an AdStrategy throws ClassCastException.
    return this as AdStrategy
}

/**
 * 返回广告上下文的 [AdLoader]。
 *
 * @return The ad session.
 */
fun AdContext.session(): AdLoader? {
    return asAdStrategy().session()
}

/**
 * 返回广告上下文的 [AdMeta]。
 *
 * @return The ad metadata.
 */
fun AdContext.adMeta(): AdMeta {
    // Throws NullPointerException when adMeta has not been set.
    return asAdStrategy().adMeta!!
}

/**
 * 用给定的 strategyName 和 strategyType 包装该上下文。
 *
 * @return The wrapped context.
 */
fun AdContext.wrapStrategy(
    strategyName: String,
    strategyType: String
): AdStrategy {
    return WrappedAdStrategy(asAdStrategy()).also {
        // subScid is not delegated to the parent, so it is copied here.
        it.subScid = subScid
        it.tag = strategyName
        it.extra = strategyType
    }
}

/** What a request context adds to tracked events. */
class TrackInfo(private val ctx: AdStrategy) {
    fun getTrackId(): String = ctx.scid

    fun fillParams(params: MutableMap<String, String>) {
        params["gates__sid"] = ctx.scid
        ctx.adMeta?.let { params["ad_pos"] = it.adPos }
    }
}

fun AdContext.trackInfo(): TrackInfo = TrackInfo(asAdStrategy())
