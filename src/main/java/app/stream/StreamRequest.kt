/*
 * The request a stream session streams for.
 */
package app.stream

interface StreamRequest
