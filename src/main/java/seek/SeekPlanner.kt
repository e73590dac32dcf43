/*
 * Plans the pieces a seek of a stream session needs. TorrentSession holds one.
 */
package seek

interface SeekPlanner
