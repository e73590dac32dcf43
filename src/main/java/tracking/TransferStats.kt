/*
 * Transfer statistics of a torrent that a stream session is built with.
 */
package tracking

interface TransferStats
