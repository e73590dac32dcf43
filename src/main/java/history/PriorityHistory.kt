/*
 * Keeps the priority changes a stream session applied, by revision.
 */
package history

import app.cache3.PiecePriorityChange

interface PriorityHistory {
    fun record(revision: Long, changes: List<PiecePriorityChange>)
}
