/*
 * A report of a stream's download speed over the speed monitor's window
 * (TorrentStream.speedReport; null while there is no window yet).
 */
package stats

interface SpeedReport
