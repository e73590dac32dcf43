/*
 * The part of a background download that is to be confirmed on disk: the range of pieces it
 * covers. TorrentDownloadService.confirmFile hands it to the DiskStateMonitor once the transfer's
 * save result is known (the compiled form, DownloadLoopContinuation, kept this range beside the
 * session).
 */
package monitor

import app.cache3.PieceRange

class DownloadedFile(val pieces: PieceRange)
