/*
 * A latency histogram of a stream session (reads, writes).
 */
package app.counters

interface Histogram
