/*
 * The rule a next-episode start rests on: its stamp matches only the playback generation it was
 * made in and the same episode (number, name and source id) the player now holds.
 */
package app.tvdetails

import app.anime.EpisodeSource
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NextEpisodeStampTest {

    @Test
    fun stampMatchesOnlyItsGenerationAndEpisode() {
        val source = EpisodeSource("src-1", "1080p", "torrent")
        val episode = EpisodeItem("ep-5", 5, "Пятая серия", source)
        val stamp = NextEpisodeStamp(7L, EpisodeTarget(5, "Пятая серия", "src-1"))

        assertTrue(stamp.matches(7L, episode))
        assertFalse(stamp.matches(8L, episode))
        assertFalse(stamp.matches(7L, episode.copy(source = EpisodeSource("src-2", "720p", "torrent"))))
        assertFalse(stamp.matches(7L, episode.copy(number = 6)))
    }
}
