/*
 * Fetches an item's remote progress and stores its best entry locally when that entry is newer
 * than local progress; returns the remote snapshot either way, or null when none exists.
 */
package app.usecase

import app.anime.ContentItem
import app.anime.ContentProgressSnapshot
import app.anime.Series
import app.content3.ProgressRepository
import kotlinx.coroutines.flow.first

class ProgressResolver(private val repository: ProgressRepository) {
    suspend fun resolveProgress(item: ContentItem): ContentProgressSnapshot? {
        val contentId = item.id
        val remote = repository.fetchContentProgress(contentId) ?: return null
        // For a series this picks the most recently updated episode, and null if there are none.
        val remoteBest = if (item is Series) {
            remote.episodes.maxByOrNull { it.updatedAtMillis }
        } else {
            remote.movie
        }
        // Remote entries that are neither completed nor partly watched are never saved.
        if (remoteBest != null && (remoteBest.completed || remoteBest.watchedSeconds > 0)) {
            val local = repository.observeProgress(item.id).first()
            // Missing local progress counts as timestamp 0, so any positive remote time wins.
            if (remoteBest.updatedAtMillis > (local?.lastWatchedAt ?: 0)) {
                repository.saveProgress(item, remoteBest)
            }
        }
        return remote
    }
}
