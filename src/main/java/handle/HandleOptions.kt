/*
 * Options of a stream session's torrent handle. TorrentSession holds one.
 */
package handle

interface HandleOptions
