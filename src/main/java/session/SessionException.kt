/*
 * Thrown by the stream session when it cannot go on, carrying the TorrentError that says why
 * (TorrentSession throws it with StorageUnavailable when its storage is gone).
 */
package session

import model.TorrentError

class SessionException(val error: TorrentError) : Exception(error.name)
