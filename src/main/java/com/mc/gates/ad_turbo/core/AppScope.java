package com.mc.gates.ad_turbo.core;

import zd.h1_2;
import zd.j0_2;
import zd.q0_2;
import zd.r0_2;
import zd.z2_2;

public final class AppScope {
    public static final AppScope INSTANCE = new AppScope();

    private AppScope() {}

    /**
     * Built once when the class loads and shared by every scope from newScope.
     */
    private static final j0_2 scopeContext = h1_2.b().E0(64);

    public final q0_2 newScope() {
        return r0_2.a(z2_2.b(null, 1, null).plus(scopeContext));
    }


    /**
     * Builds a new scope on every call, as newScope does. Callers must keep the returned one to
     * reuse it.
     */
    public final q0_2 getScope() {
        return newScope();
    }

    /**
     * 返回用于创建协程的调度器
     */
    public final j0_2 getScopeContext() {
        return scopeContext;
    }
}
