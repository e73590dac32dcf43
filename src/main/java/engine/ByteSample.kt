/*
 * A sample of a torrent's downloaded bytes; the stream session keeps the last one.
 */
package engine

interface ByteSample
