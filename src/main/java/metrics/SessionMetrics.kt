/*
 * The metrics a stream session is built with.
 */
package metrics

interface SessionMetrics
