/*
 * The clock of a stream's playback.
 */
package app.stream

interface StreamClock
