/*
 * A sort key with a rank; a lower rank sorts first. SuspendTask (kind 24) keeps a key only when it
 * is a FixedSortKey ranked at or before a given key.
 */
package app.sorting

interface SortKey {
    val rank: Int
}
