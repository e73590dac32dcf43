/*
 * A load result carrying an untyped list of candidates; it is also a FiltersResponseCompanion
 * value, the preparation result the playback preparers return.
 */
package app.tvdetails

internal data class Fresh(
    val candidates: List<Any>,
) : LoadResult, FiltersResponseCompanion
