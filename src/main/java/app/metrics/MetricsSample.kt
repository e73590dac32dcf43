/*
 * A sample of a stream session's metrics.
 */
package app.metrics

interface MetricsSample
