/*
 * Tracks how a stream session's start goes; the session resets it when it starts over.
 */
package plan

interface StartTracker {
    fun reset()
}
