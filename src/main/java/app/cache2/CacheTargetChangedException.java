/*
 * A checked IOException whose only constructor sets a fixed message and no cause.
 */
package app.cache2;

import java.io.IOException;

public final class CacheTargetChangedException extends IOException {
    public CacheTargetChangedException() {
        super("cache target path changed");
    }
}
