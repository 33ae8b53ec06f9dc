/*
 * delayOf looks up the loop delay in StrategyStats, keyed by the receiver string.
 */
package com.mc.gates.ad_turbo.core

import app.strategy.StrategyStats

/** The loop delay of a strategy. */
class LoadDelay(val millis: Long)

fun String.delayOf(): LoadDelay = LoadDelay(StrategyStats.getDelayMillis(this))
