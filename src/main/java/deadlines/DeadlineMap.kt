/*
 * The piece deadlines a stream session keeps. TorrentSession holds one.
 */
package deadlines

interface DeadlineMap
