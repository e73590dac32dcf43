/*
 * One read the stream session serves under its read lock (TorrentSession.runLocked); the session
 * also keeps the last one it got.
 */
package pieces

interface ReadRequest
