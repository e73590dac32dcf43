/*
 * Meters a stream session's reads; each TorrentSession makes one when it opens.
 */
package metrics

class ReadMeter
