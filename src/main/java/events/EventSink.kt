/*
 * Where a stream session sends its events.
 */
package events

interface EventSink
