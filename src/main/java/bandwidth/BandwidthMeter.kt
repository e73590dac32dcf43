/*
 * Meters a stream session's bandwidth. TorrentSession holds one.
 */
package bandwidth

interface BandwidthMeter
