package com.mc.gates.base.lifecycle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.c_2;

/**
 * 默认的生命周期观察者
 */
public abstract class DefaultLifecycleObserver2 implements DefaultLifecycleObserver {

    /**
     * Each callback forwards this observer and the owner to a different static method of c_2. The
     * pairing differs per method, so keep it when editing.
     */
    @Override
    public void a(LifecycleOwner owner) {
        c_2.d(this, owner);
    }

    @Override
    public void m(LifecycleOwner owner) {
        c_2.c(this, owner);
    }

    @Override
    public void I(LifecycleOwner owner) {
        c_2.e(this, owner);
    }

    @Override
    public void z(LifecycleOwner owner) {
        c_2.b(this, owner);
    }

    @Override
    public void g(LifecycleOwner owner) {
        c_2.a(this, owner);
    }

    @Override
    public void p(LifecycleOwner owner) {
        c_2.f(this, owner);
    }
}
