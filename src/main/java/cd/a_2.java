package cd;

public final class a_2 {
    static final sc.g_2 a;

    static {
        // 类加载时注册各调度器的供应者，仅保留 c_2 提供的实例
        bd.a_2.g(new h_2());
        bd.a_2.d(new b_2());
        // Field a holds what e returns for the supplier whose get yields the zc.b_2 instance.
        a = bd.a_2.e(new c_2());
        zc.h_2.b();
        bd.a_2.f(new f_2());
    }

    /**
     * Each call passes the stored field through bd.a_2.o instead of returning it directly.
     */
    public static sc.g_2 a() {
        return bd.a_2.o(a);
    }

    static final class b_2 implements vc.d_2<sc.g_2> {
        @Override
        public sc.g_2 get() {
            return a_3.a;
        }
    }

    static final class h_2 implements vc.d_2<sc.g_2> {
        @Override
        public sc.g_2 get() {
            return g_2.a;
        }
    }

    static final class f_2 implements vc.d_2<sc.g_2> {
        @Override
        public sc.g_2 get() {
            return e_2.a;
        }
    }

    static final class c_2 implements vc.d_2<sc.g_2> {
        @Override
        public sc.g_2 get() {
            return d_2.a;
        }
    }

    /**
     * Each holder creates its zc instance when it is first touched, which happens inside the
     * matching supplier's get.
     */
    static final class e_2 {
        static final sc.g_2 a = new zc.c_2();
    }

    static final class d_2 {
        static final sc.g_2 a = new zc.b_2();
    }

    static final class a_3 {
        static final sc.g_2 a = new zc.a_2();
    }

    static final class g_2 {
        static final sc.g_2 a = new zc.g_2();
    }
}
