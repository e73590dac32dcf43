/*
 * A channel of a stream session's events (events, alerts).
 */
package app.events

interface EventChannel
