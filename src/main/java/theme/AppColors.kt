/*
 * The app's shared colours for the dark TV theme. Screens, dialogs, lists and cards read them by
 * name: the dark background and surfaces, the accent that marks a focused or selected item, the
 * softer text colours, outlines and the shadow under raised cards. The screens were written at
 * different times and spell the same colour in different ways (Accent, accent, ACCENT), so each
 * spelling is kept here and points at the same value.
 */
package theme

import androidx.compose.ui.graphics.Color

object AppColors {
    /** Screen background. */
    val Background = Color(0xFF101418)

    /** Cards, panels and dialogs: a step lighter than the background. */
    val Surface = Color(0xFF1F2630)
    @get:JvmName("surfaceColor")
    val surface = Surface
    val CardBackground = Surface
    val panel = Color(0xE6161B22)
    val dialogBackground = Color(0xFF242B35)
    val placeholder = Color(0xFF2A2D33)
    val highlight = Color(0xFF3A404A)

    /** The accent: focused items, selected chips, progress. */
    val Primary = Color(0xFF3B82F6)
    @get:JvmName("primaryColor")
    val primary = Primary
    val Accent = Primary
    @get:JvmName("accentColor")
    val accent = Primary
    val ACCENT = Primary
    val selectionBorder = Color(0xFFFBBF24)

    /** Text. */
    val headerText = Color(0xFFE5E7EB)
    val TextSecondary = Color(0xFF9CA3AF)
    @get:JvmName("textSecondaryColor")
    val textSecondary = TextSecondary
    val secondaryText = TextSecondary
    val SECONDARY_TEXT = TextSecondary
    val Secondary = TextSecondary
    val exitTextColor = Color(0xFFE57373)

    /** Lines, tracks and shadows. */
    val muted = Color(0xFF4B5563)
    val OUTLINE = Color(0xFF374151)
    val SHADOW = Color(0xFF000000)
}

/** The accent under its top-level name (TextButtonContent, EpisodeState). */
val AccentColor = AppColors.Accent
