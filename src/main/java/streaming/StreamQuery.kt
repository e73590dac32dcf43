/*
 * What a playlist resolution starts from: the address of the stream's (HLS) playlist.
 * PlaylistResolver loads it and picks the variant to play.
 */
package streaming

class StreamQuery(val url: String)
