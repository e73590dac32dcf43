/*
 * The callback PieceFilter asks about each piece it lowers to Ignore: true when the piece should
 * also be reported for pausing. Any one-argument function of the session fits, such as a
 * TorrentFunctionRef or a SessionCallback case.
 */
package org.tordelor.torrent.libtorrent

typealias TorrentSubmission = (Int) -> Any?
