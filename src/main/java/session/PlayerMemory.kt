/*
 * What the player keeps in memory for a stream session; TorrentSession holds the last one it was
 * given (playerMemory) and nothing more is asked of it there.
 */
package session

interface PlayerMemory
