/*
 * The configuration of a stream.
 */
package app.stream

interface StreamConfig
