/*
 * The gate that lets a stream session start playback. TorrentSession holds one.
 */
package playback

interface PlaybackGate
