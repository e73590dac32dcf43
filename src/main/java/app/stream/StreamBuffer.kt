/*
 * The buffer of a stream.
 */
package app.stream

interface StreamBuffer
