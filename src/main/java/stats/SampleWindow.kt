/*
 * A window over the last [size] samples; each TorrentSession keeps one of 13.
 */
package stats

class SampleWindow(val size: Int)
