/*
 * A job of a stream session; it keeps the current and the pending one.
 */
package app.stream

interface StreamJob
