/*
 * Shared stateless supplier whose invoke always returns null; it is the default position supplier
 * for allowances.
 */
package app.preload;

import app.functions.a_2;

public final class NullSupplier implements a_2 {
    public static final NullSupplier INSTANCE = new NullSupplier();

    @Override
    public final Object invoke() {
        return null;
    }
}
