package com.mc.gates.base.lifecycle;

import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * 默认的生命周期观察者
 */
public abstract class BaseLifecycleObserver implements DefaultLifecycleObserver {
    // the six callbacks are DefaultLifecycleObserver's default methods
}
