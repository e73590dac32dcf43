/*
 * Watches a stream.
 */
package app.stream

interface StreamWatcher
