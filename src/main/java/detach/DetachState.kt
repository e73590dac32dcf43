/*
 * Two flags TvPlayerState keeps as statsCollector. detached: the window went away long enough for
 * the player to be let go, so PlayerLifecycleObserver prepares it again on the next resume.
 * enabled: while set the player counts as settled for PlayerKeyHandler kind 3 (readyFlag); a
 * playback error with no recovery left clears it (kind 4).
 */
package detach

class DetachState {
    @JvmField
    var detached = false

    @JvmField
    var enabled = false
}
