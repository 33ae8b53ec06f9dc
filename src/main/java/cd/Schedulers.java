/*
 * Registers RxJava's standard scheduler suppliers with RxJavaPlugins when the class loads, and
 * exposes the I/O scheduler through a(). Each initXScheduler call runs its supplier at once,
 * unless an init handler is installed, and each supplier reads a static holder, so the holders'
 * schedulers are created during this class's static block. Only the I/O result is kept, in field
 * a. a() applies the onIoScheduler hook on every call, so a hook installed after class load still
 * takes effect.
 */
package cd;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class Schedulers {
    /**
     * Assigned once in the static block and not exposed directly; callers get it only through a().
     */
    static final Scheduler a;

    static {
        // 类加载时注册各调度器的供应者，仅保留 IoTask 提供的实例
        RxJavaPlugins.initSingleScheduler(new SingleTask());
        RxJavaPlugins.initComputationScheduler(new ComputationTask());
        // Field a holds what initIoScheduler returns for the IoTask supplier.
        a = RxJavaPlugins.initIoScheduler(new IoTask());
        TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new NewThreadTask());
    }

    /**
     * Each call passes the stored field through RxJavaPlugins.onIoScheduler instead of returning it directly.
     */
    public static Scheduler a() {
        // With no onIoScheduler handler set, RxJavaPlugins returns the argument unchanged, so this
        // yields the stored IoScheduler.
        return RxJavaPlugins.onIoScheduler(a);
    }

    /**
     * The suppliers are stateless. Each get returns its holder's single instance, so repeated
     * calls give the same scheduler.
     */
    static final class ComputationTask implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return ComputationHolder.a;
        }
    }

    static final class SingleTask implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return SingleHolder.a;
        }
    }

    static final class NewThreadTask implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return NewThreadHolder.a;
        }
    }

    static final class IoTask implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return IoHolder.a;
        }
    }

    /**
     * Each holder creates its scheduler instance when it is first touched, which happens inside the
     * matching supplier's get.
     */
    static final class NewThreadHolder {
        static final Scheduler a = new NewThreadScheduler();
    }

    static final class IoHolder {
        static final Scheduler a = new IoScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler a = new ComputationScheduler();
    }

    static final class SingleHolder {
        static final Scheduler a = new SingleScheduler();
    }
}
