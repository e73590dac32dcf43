/*
 * The read buffer a stream session is built with. TorrentSession holds one.
 */
package buffer

interface ReadBuffer
