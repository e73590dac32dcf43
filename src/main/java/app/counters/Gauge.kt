/*
 * A gauge of a stream session (buffer, peers, queue, speed, window).
 */
package app.counters

interface Gauge
