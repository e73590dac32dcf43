/*
 * The state cell a stream session is built with. TorrentSession holds one.
 */
package core

interface Cell
