/*
 * A delivery of piece data a stream session still owes its reader. TorrentSession holds one.
 */
package delivery

interface PendingDelivery
