/*
 * A sink for the engine's metrics (such as "torrent.deadline"); one can be registered in
 * MetricsHub.
 */
package metrics

interface MetricsSink
