/*
 * Callback whose behavior depends on which constructor built it. Registry-first argument order
 * gives kind 0, source-first gives kind 1.
 */
package app.preload;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class BufferLambda implements Function0 {
    public final int kind;

    public final PreloadSource allowance;

    public final PreloadRegistry manager;

    public BufferLambda(PreloadSource preloadSource, PreloadRegistry preloadRegistry) {
        this.kind = 1;
        this.allowance = preloadSource;
        this.manager = preloadRegistry;
    }

    public BufferLambda(PreloadRegistry preloadRegistry, PreloadSource preloadSource) {
        this.kind = 0;
        this.manager = preloadRegistry;
        this.allowance = preloadSource;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 asks the registry to release this source and returns b0_2.a.
                this.manager.release(this.allowance);
                return Unit.INSTANCE;
            default:
                // Kind 1 returns how far the player's d() value exceeds the registry's mainScope
                // value, with null counting as 0, floored at 0. Example: 7,000 against 4,000 gives
                // 3,000; 2,000 against 4,000 gives 0.
                long allocated = this.allowance.player.d();
                Long position = (Long) this.manager.mainScope.get();
                long extra = allocated - (position != null ? position.longValue() : 0L);
                if (extra < 0) {
                    return 0L;
                }
                return extra;
        }
    }
}
