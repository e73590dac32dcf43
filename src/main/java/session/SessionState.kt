/*
 * The flags TorrentSession publishes about its cache release: starved, slow, complete, dirty (not
 * yet published) and the last release status. The session replaces it with copies and builds its
 * status from it (status.buildStatus).
 */
package session

import engine.ReleaseStatus

data class SessionState(
    val starved: Boolean = false,
    val slow: Boolean = false,
    val complete: Boolean = false,
    val dirty: Boolean = false,
    val releaseStatus: ReleaseStatus? = null,
)
