/*
 * Presents a parent AdStrategy under its own tag and extra while sharing the rest of its request
 * state. Reads and writes of the ad metadata, session reference, detach callback, source, request
 * scope, start time, show-only flag and space type go to the parent, so a change made through
 * either object is seen by both. subScid and the fields not overridden here stay separate in each
 * wrapper.
 */
package com.mc.gates.ad_turbo.core

import ads.AdMeta
import ad.log.AdLoader
import java.lang.ref.WeakReference

/**
 * 包装父级 AdStrategy：tag 与 extra 独立持有，其余状态委托给父级。
 *
 * @property parent 父级 AdStrategy
 */
class WrappedAdStrategy(private val parent: AdStrategy) : AdStrategy(parent.scid) {

    override var adMeta: AdMeta?
        get() = parent.adMeta
        set(value) {
            parent.adMeta = value
        }

    /**
     * Because this goes to the parent, attach() on the wrapper stores the session where
     * parent.session() also finds it.
     */
    override var sessionRef: WeakReference<AdLoader>?
        get() = parent.sessionRef
        set(value) {
            parent.sessionRef = value
        }

    override var detachCallback: Runnable?
        get() = parent.detachCallback
        set(value) {
            parent.detachCallback = value
        }

    override var source: String
        get() = parent.source
        set(value) {
            parent.source = value
        }

    override var reqScope: String
        get() = parent.reqScope
        set(value) {
            parent.reqScope = value
        }

    override var startTime: Long
        get() = parent.startTime
        set(value) {
            parent.startTime = value
        }

    override var isShowOnly: Boolean
        get() = parent.isShowOnly
        set(value) {
            parent.isShowOnly = value
        }

    override var spaceType: String
        get() = parent.spaceType
        set(value) {
            parent.spaceType = value
        }

    /**
     * Release actions are added to the parent's list and run when detach() is called on the
     * parent.
     */
    override fun addReleaseAction(a: () -> Unit) {
        parent.addReleaseAction(a)
    }

    override var tag: String
        get() = subTag
        set(value) {
            subTag = value
        }

    override var extra: String
        get() = subExtra
        set(value) {
            subExtra = value
        }

    /**
     * Copied once from the parent at construction, so later changes to parent.tag do not reach
     * this wrapper.
     */
    private var subTag: String = parent.tag
    private var subExtra: String = parent.extra

    override fun applyTimeout(timeout: Long) {
        parent.applyTimeout(timeout)
    }

    override fun toString(): String {
        // A tag that differs from the parent's marks the wrapper: scid "500001", empty subScid,
        // parent tag "" and tag "splash" give "[s:500001,wrap]".
        return if (parent.tag != tag) {
            if (subScid.isEmpty()) {
                "[s:$scid,wrap]"
            } else {
                "[s:$scid,sub:$subScid,wrap]"
            }
        } else {
            if (subScid.isEmpty()) {
                "[s:$scid]"
            } else {
                "[s:$scid,sub:$subScid]"
            }
        }
    }
}
