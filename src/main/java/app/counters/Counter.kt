/*
 * A counter of a stream session (requests, hash failures, seeks, stalls, retries, evictions).
 */
package app.counters

interface Counter
