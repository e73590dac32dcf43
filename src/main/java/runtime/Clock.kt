/*
 * The monotonic clock the stream session times itself with: milliseconds since boot from the
 * platform.
 */
package runtime

import org.tordelor.common.platform.Platform

object Clock {
    fun elapsedRealtime(): Long = Platform.current().elapsedRealtime()
}
