/*
 * The four looks of a My screen tab chip (TabsKt's Tab): idle, focused, open (the selected tab)
 * and focused while open, each with the one colour the chip's surface takes in every state.
 * The surface writes a focused chip's title black and another's white, so the focused looks are
 * light (grey, or the accent's light blue while open) and the others dark (none, or dark grey).
 * Tab publishes the current look under TabLookKey.
 */
package app.downloads

import androidx.compose.ui.graphics.Color

enum class TabLook(val color: Color) {
    Idle(Color(0x00000000)),
    Focused(Color(0xFFE5E7EB)),
    Open(Color(0xFF2A2D33)),
    FocusedOpen(Color(0xFF93C5FD)),
}
