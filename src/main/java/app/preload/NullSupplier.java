/*
 * Shared stateless supplier whose invoke always returns null; it is the default position supplier
 * for allowances.
 */
package app.preload;

import kotlin.jvm.functions.Function0;

public final class NullSupplier implements Function0 {
    public static final NullSupplier INSTANCE = new NullSupplier();

    @Override
    public final Object invoke() {
        return null;
    }
}
