/*
 * Measurement over one interval: a refaulted page count and PSI some-stall time in microseconds,
 * with value equality over both. Values are not checked, so zero or negative readings are kept as
 * given.
 */
package app.cache3;

import app.format.LambdaCache;
import text.FormatUtil;

public final class Window {
    public final long refaultPages;
    public final long psiSomeUs;

    public Window(long refaultPages, long psiSomeUs) {
        this.refaultPages = refaultPages;
        this.psiSomeUs = psiSomeUs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Window)) return false;
        Window window = (Window) other;
        if (this.refaultPages != window.refaultPages) return false;
        return this.psiSomeUs == window.psiSomeUs;
    }

    @Override
    public final int hashCode() {
        // Combines the refaultPages hash times 31 with the psiSomeUs hash, consistent with equals
        // comparing both fields.
        int hash = Long.hashCode(this.refaultPages) * 31;
        return Long.hashCode(this.psiSomeUs) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = FormatUtil.startBuilder(this.refaultPages, "Window(refaultPages=", ", psiSomeUs=");
        return LambdaCache.finishWithLong(this.psiSomeUs, ")", sb);
    }
}
