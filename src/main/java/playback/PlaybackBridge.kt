/*
 * The bridge between a stream session and the player. TorrentSession holds one.
 */
package playback

interface PlaybackBridge
