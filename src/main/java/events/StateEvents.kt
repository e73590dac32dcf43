/*
 * The engine's state events a stream session is part of (StreamSession.eventScope).
 */
package events

interface StateEvents
