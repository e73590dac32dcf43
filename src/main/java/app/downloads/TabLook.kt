/*
 * The four looks of a My screen tab chip (TabsKt's Tab): idle, focused, open (the selected tab)
 * and focused while open, each with the one colour the chip's surface takes in every state.
 * Tab publishes the current look under TabLookKey.
 */
package app.downloads

import androidx.compose.ui.graphics.Color

enum class TabLook(val color: Color) {
    Idle(Color(0x00000000)),
    Focused(Color(0x33FFFFFF)),
    Open(Color(0xFF2A2D33)),
    FocusedOpen(Color(0xFF4A4F59)),
}
