package app.torrent2

import app.anime.TorrentMetadataDescriptor

/** Торрент-файл за адресою [url]. */
data class TorrentFile(val url: String, val metadata: TorrentMetadataDescriptor?) : StreamSource
