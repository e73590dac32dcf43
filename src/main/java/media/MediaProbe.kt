/*
 * A probe of the streamed media's container. TorrentSession holds one.
 */
package media

interface MediaProbe
