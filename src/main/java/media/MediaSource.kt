/*
 * The media a stream session streams. TorrentSession holds one.
 */
package media

interface MediaSource
