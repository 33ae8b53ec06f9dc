/*
 * Shares one IO-backed dispatcher that runs at most 64 tasks at a time, and builds coroutine
 * scopes on it. Each scope gets its own SupervisorJob, so a failing child does not cancel its
 * siblings, and cancelling one scope leaves the others running.
 */
package com.mc.gates.ad_turbo.core;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class AppScope {
    public static final AppScope INSTANCE = new AppScope();

    private AppScope() {}

    private static final CoroutineDispatcher scopeContext = Dispatchers.getIO().limitedParallelism(64, null);

    public final CoroutineScope newScope() {
        return CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(scopeContext));
    }


    /**
     * Returns a new scope on every call, never a cached one, so callers must keep the reference to
     * cancel it later.
     */
    public final CoroutineScope getScope() {
        return newScope();
    }

    /**
     * 返回用于创建协程的调度器
     */
    public final CoroutineDispatcher getScopeContext() {
        return scopeContext;
    }
}
