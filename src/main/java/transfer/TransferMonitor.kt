/*
 * Watches a stream session's transfers. TorrentSession holds one.
 */
package transfer

interface TransferMonitor
