/*
 * The binding of a stream session to its media source. TorrentSession holds one.
 */
package media

interface SourceBinding
