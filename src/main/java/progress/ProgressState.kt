/*
 * The download progress of a stream session. TorrentSession holds one.
 */
package progress

interface ProgressState
