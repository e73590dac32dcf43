/*
 * Turns a format's language tag into a capitalized language name written in Russian.
 */
package app.audio

import androidx.media3.common.Format
import java.util.Locale

internal object LanguageNameUtil {
    val DISPLAY_LOCALE = Locale("ru")

    /** Name of the format's language in [DISPLAY_LOCALE] with a capitalized first letter, or null if unset. */
    fun getLanguageLabel(format: Format): String? {
        val tag = format.language ?: return null
        // Blank tags and "und" are treated as having no language.
        if (tag.isBlank() || tag == "und") return null

        val display = Locale.forLanguageTag(tag).getDisplayLanguage(DISPLAY_LOCALE)

        // Russian language names start in lowercase, so the first character is uppercased with
        // Locale.ROOT to avoid locale-specific case rules.
        return display.replaceFirstChar { it.uppercase(Locale.ROOT) }
    }
}
