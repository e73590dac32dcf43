/*
 * Shared no-argument function that does nothing and returns Unit, for any place that needs a
 * Function0.
 */
package app.player;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class NoOpAction implements Function0 {
    public static final NoOpAction INSTANCE = new NoOpAction();

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
