package app.torrent2

/** Магнет-посилання. */
data class Magnet(val uri: String) : StreamSource
