/*
 * Callback interface for torrent events: alerts, numeric errors, log lines, finished pieces, piece
 * requests, progress, results, and changes to the paused, seeding, active, done and closed states.
 */
package org.tordelor.torrent.libtorrent;

import results.TorrentResult;

public interface TorrentListener {
    void onAlert(TorrentErrorHeard error);

    void onClosed();

    void onDone();

    void onError(int code);

    void onLogMessage(String source, String level, String message);

    void onPaused();

    void onPieceFinished(int piece);

    void onPieceRequest(DiskFailure failure);

    void onProgress(int progress);

    void onResult(TorrentResult result);

    void onResumed();

    void onSeedingChanged(boolean seeding);

    void onStateChanged(boolean active);
}
