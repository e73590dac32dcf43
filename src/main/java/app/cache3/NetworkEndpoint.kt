/*
 * The kind of network the device is on, as NetworkKindMonitor.currentKind reports it. Background
 * downloads always run on Wi-Fi and Ethernet, on cellular and other networks only when downloading
 * on a metered network is allowed, and never without a network. DownloadStatusEmitter and
 * TorrentServiceCoroutine switch on the positions, so the order is fixed.
 */
package app.cache3

enum class NetworkEndpoint {
    WiFi,
    Ethernet,
    Cellular,
    Other,
    None,
}
