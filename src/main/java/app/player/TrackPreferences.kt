/*
 * A title's player preferences as PlaybackController keeps them: the audio and subtitle labels
 * chosen in the tracks panel go to PlayerPreferencesRepository (api users/me/player-preferences,
 * per title and season) and come back from it when the title plays next, so TvPlayerState picks
 * the same tracks again. The place that builds the PlaybackController passes one in.
 */
package app.player

import app.anime.PlayerPreferences
import app.content3.PlayerPreferencesRepository

class TrackPreferences(private val repository: PlayerPreferencesRepository) : TrackPreferenceStore {

    override suspend fun load(contentId: String, seasonNumber: Int?): Pair<String?, String?> =
        repository.getPreferences(contentId, seasonNumber).let { it.audioTrack to it.subtitleTrack }

    override suspend fun save(contentId: String, seasonNumber: Int?, audio: String?, subtitle: String?) {
        repository.savePreferences(PlayerPreferences(contentId, seasonNumber, audio, subtitle))
    }
}
