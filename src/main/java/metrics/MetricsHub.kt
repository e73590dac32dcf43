/*
 * Holds the metrics sink registered for the process, if any; the stream session checks it when it
 * sets a piece deadline.
 */
package metrics

import java.util.concurrent.atomic.AtomicReference

object MetricsHub {
    val registry = AtomicReference<MetricsSink?>(null)
}
