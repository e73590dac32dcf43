/*
 * Watches a stream's download speed over a window; the window is null until there are samples,
 * and it reports the speed over itself.
 */
package speed

import stats.SpeedReport

interface SpeedMonitor {
    val window: Window?

    interface Window {
        fun report(): SpeedReport
    }
}
