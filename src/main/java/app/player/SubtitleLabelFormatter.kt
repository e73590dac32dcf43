/*
 * Chooses the display name for a subtitle track, trying its own label, then a language label, then
 * a numbered fallback.
 */
package app.player

import androidx.media3.common.Format
import app.audio.LanguageNameUtil

class SubtitleLabelFormatter : (Format, Int) -> String {
    override operator fun invoke(format: Format, index: Int): String {
        // A null or whitespace-only label is skipped.
        format.label?.takeIf { !it.isBlank() }?.let { return it }
        // index is zero-based, so index 0 yields "Субтитры 1".
        return LanguageNameUtil.getLanguageLabel(format) ?: "Субтитры ${index + 1}"
    }
}
