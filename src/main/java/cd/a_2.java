package cd;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class a_2 {
    static final Scheduler a;

    static {
        // 类加载时注册各调度器的供应者，仅保留 c_2 提供的实例
        RxJavaPlugins.initSingleScheduler(new h_2());
        RxJavaPlugins.initComputationScheduler(new b_2());
        // Field a holds what e returns for the supplier whose get yields the zc.b_2 instance.
        a = RxJavaPlugins.initIoScheduler(new c_2());
        TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new f_2());
    }

    /**
     * Each call passes the stored field through bd.a_2.o instead of returning it directly.
     */
    public static Scheduler a() {
        return RxJavaPlugins.onIoScheduler(a);
    }

    static final class b_2 implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return a_3.a;
        }
    }

    static final class h_2 implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return g_2.a;
        }
    }

    static final class f_2 implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return e_2.a;
        }
    }

    static final class c_2 implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return d_2.a;
        }
    }

    /**
     * Each holder creates its zc instance when it is first touched, which happens inside the
     * matching supplier's get.
     */
    static final class e_2 {
        static final Scheduler a = new NewThreadScheduler();
    }

    static final class d_2 {
        static final Scheduler a = new IoScheduler();
    }

    static final class a_3 {
        static final Scheduler a = new ComputationScheduler();
    }

    static final class g_2 {
        static final Scheduler a = new SingleScheduler();
    }
}
