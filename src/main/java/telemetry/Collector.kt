/*
 * The telemetry collector a stream session holds.
 */
package telemetry

interface Collector
