/*
 * A timer of a stream session (tick, watchdog).
 */
package app.timing

interface Timer
