/*
 * A granted cache request: TorrentSession.requestPieces returns one after resizing the owner's
 * reservation, and TorrentFunctionRef completes its ticket through the owner's batch tracker.
 */
package requests

class V3CacheRequestHolder(val owner: Any, val kind: Int, val ticket: Any)
