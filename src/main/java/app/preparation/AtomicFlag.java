/*
 * Wraps an AtomicBoolean starting false, so compareAndSet lets only one caller flip it.
 */
package app.preparation;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AtomicFlag {
    public final AtomicBoolean flag = new AtomicBoolean(false);
}
