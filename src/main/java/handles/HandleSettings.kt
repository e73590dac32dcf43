/*
 * Settings a stream session applies to its torrent handle. TorrentSession holds one.
 */
package handles

interface HandleSettings
