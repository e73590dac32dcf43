/*
 * The rule the tracks panel names its entries by: a track's own label first, else its language in
 * Russian (with the channel layout above stereo for audio), else a numbered fallback.
 */
package app.player

import androidx.media3.common.Format
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrackLabelsTest {

    @Test
    fun tracksAreNamedByLabelThenLanguage() {
        assertEquals("Английский · 5.1", audioTrackLabel(Format.Builder().setLanguage("en").setChannelCount(6).build(), 0))
        assertEquals("Русский", audioTrackLabel(Format.Builder().setLanguage("ru").setChannelCount(2).build(), 0))
        assertEquals("Озвучка студии", SubtitleLabelFormatter()(Format.Builder().setLabel("Озвучка студии").setLanguage("ru").build(), 0))
        assertEquals("Русский", SubtitleLabelFormatter()(Format.Builder().setLanguage("ru").build(), 0))
        assertEquals("Субтитры 2", SubtitleLabelFormatter()(Format.Builder().setLanguage("und").build(), 1))
    }

    @Test
    fun aLanguageTagWithARegionIsNamedByItsLanguage() {
        assertEquals("Английский", audioTrackLabel(Format.Builder().setLanguage("en-US").build(), 0))
    }
}
