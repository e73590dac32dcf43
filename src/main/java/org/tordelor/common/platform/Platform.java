/*
 * Declares the clock and logging calls a platform supplies: wall-clock milliseconds, elapsed
 * realtime, nanosecond time, and tagged logging with a throwable.
 */
package org.tordelor.common.platform;

import nb.LogLevel;
import platform.PlatformCompanion;

public interface Platform {
    PlatformCompanion Companion = PlatformCompanion.INSTANCE;

    /** The platform the app runs on: the companion, which hands each call to AndroidPlatform. */
    static Platform current() {
        return Companion;
    }

    long currentTimeMillis();

    long elapsedRealtime();

    void log(LogLevel logLevel, String tag, String message, Throwable throwable);

    long nanoTime();
}
