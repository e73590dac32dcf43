/*
 * How long a stream session keeps the pieces it has read; TorrentSession keeps the last one set.
 */
package pieces

interface Retention
