/*
 * Head/tail tracer a TorrentSession may be built with; its piece and window trace loops take it.
 */
package org.tordelor.torrent.libtorrent

interface SessionTracer
