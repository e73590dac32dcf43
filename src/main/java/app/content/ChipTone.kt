/*
 * The tone of a chip on the player's download info card (InfoChip): Normal, Short when the buffer
 * holds less than playback needs, Gone when the torrent has no peers. The info panel colours the
 * chip by it, in this order (plain, amber, salmon).
 */
package app.content

enum class ChipTone { Normal, Short, Gone }
