/*
 * Wraps n6.c_2 engines in n_2 resolvers as shared static instances. The constructor picks provider
 * mode 2 when i8.a_2.a() is true, mode 0 on the Android runtime vendor, and mode 1 otherwise.
 */
package r8;

public final class o_2 {
    public static final o_2 b = new o_2(new n6.c_2(18));
    public static final o_2 c = new o_2(new n6.c_2(22));
    public static final o_2 d;
    public final n_2 a;

    static {
        new o_2(new n6.c_2(24));
        d = new o_2(new n6.c_2(23));
        new o_2(new n6.c_2(19));
        new o_2(new n6.c_2(21));
        new o_2(new n6.c_2(20));
    }

    public o_2(n6.c_2 engine) {
        if (i8.a_2.a()) {
            this.a = new n_2(engine, 2);
        } else if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            this.a = new n_2(engine, 0);
        } else {
            this.a = new n_2(engine, 1);
        }
    }
}
