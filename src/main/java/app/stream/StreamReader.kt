/*
 * A reader of a stream session's file: StreamSource.openReader gives a fresh one per caller, and the session counts the readers waiting on it.
 */
package app.stream

interface StreamReader
