/*
 * The transport of the default network as NetworkStateCallback records it in PhoneDownloadRoute:
 * Wi-Fi, cellular, or a VPN over either. DownloadStatusEmitter lets a confirmed route through on
 * Wi-Fi always and on cellular or VPN only when metered downloads are allowed.
 */
package app.torrent2

enum class NetworkType {
    Wifi,
    Cellular,
    Vpn,
}
