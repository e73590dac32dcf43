/*
 * What ProgressWatchdog.observe says after a progress reading: keep waiting (Continue), no
 * progress for too long (NoProgress), or the overall deadline passed (Deadline).
 */
package app.cache3

enum class ProgressVerdict {
    Continue,
    NoProgress,
    Deadline,
}
