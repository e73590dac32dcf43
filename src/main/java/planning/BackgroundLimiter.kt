/*
 * Trims the priority changes of a throttled (background) stream session before they are applied;
 * TorrentSession is built with one.
 */
package planning

import app.cache3.PiecePriorityChange

interface BackgroundLimiter {
    fun limit(changes: List<PiecePriorityChange>): List<PiecePriorityChange>
}
