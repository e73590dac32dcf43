/*
 * A handle on pending work of a stream session. TorrentSession holds one.
 */
package work

interface WorkHandle
