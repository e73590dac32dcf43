/*
 * Why BackgroundDownloader.stopDownload stops the background download: Playback (the viewer stops
 * it, or plays the title; its entry ends as stopped by the viewer) or Foreground (the app is back
 * in front, so the download kept after exit is dropped with its entry).
 */
package app.torrent.download

enum class TransferKind { Playback, Foreground }
