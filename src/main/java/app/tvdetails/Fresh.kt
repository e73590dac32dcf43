/*
 * A load result carrying an untyped list of candidates.
 */
package app.tvdetails

internal data class Fresh(
    val candidates: List<Any>,
) : LoadResult
