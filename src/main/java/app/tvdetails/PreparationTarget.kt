/*
 * Names what to prepare: content, optional episode, purpose and optional bookmark.
 */
package app.tvdetails

import app.preparation.PreparationPurpose

data class PreparationTarget(
    val contentId: String,
    val episodeId: String?,
    val purpose: PreparationPurpose,
    val bookmark: Bookmark?,
)
