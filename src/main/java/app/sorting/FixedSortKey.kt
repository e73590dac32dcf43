/*
 * A sort key whose rank is fixed when it is made, as opposed to one worked out from its item.
 */
package app.sorting

data class FixedSortKey(override val rank: Int) : SortKey
