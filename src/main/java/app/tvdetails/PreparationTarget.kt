/*
 * Names what to prepare: content, optional episode, purpose and optional bookmark.
 */
package app.tvdetails

import app.preparation.SourceSelector as PreparationPurpose

data class PreparationTarget(
    val contentId: String,
    val episodeId: String?,
    val purpose: PreparationPurpose,
    val bookmark: PreparationBookmark?,
)
