/*
 * Gives the current time through one static call: the platform clock of Platform.Companion.
 */
package nb;

import org.tordelor.common.platform.Platform;

public final class Clock2 {
    public static final Clock2 INSTANCE = new Clock2();

    public static long now() {
        return Platform.Companion.currentTimeMillis();
    }
}
