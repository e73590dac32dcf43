/*
 * The levels a log message can carry when it is handed to Platform.log. AndroidPlatform writes
 * INFO, WARN and ERROR to logcat at the matching priority and drops VERBOSE. Most callers spell
 * the two levels they use as LogLevel.Info and LogLevel.Warn; those names are the same constants.
 */
package nb;

public enum LogLevel {
    VERBOSE,
    INFO,
    WARN,
    ERROR;

    public static final LogLevel Info = INFO;

    public static final LogLevel Warn = WARN;
}
