/*
 * Callback interface for torrent events: alerts, numeric errors, log lines, finished pieces, piece
 * requests, progress, results, and changes to the paused, seeding, active, done and closed states.
 */
package org.tordelor.torrent.libtorrent;

import org.libtorrent4j.alerts.PeerAlert;

public interface TorrentListener {
    void onAlert(TorrentErrorHeard error);

    void onClosed();

    void onMetadataReceived();

    void onHashFailed(int piece);

    void onLogMessage(String source, String level, String message);

    void onRemoved();

    void onPieceFinished(int piece);

    void onPieceRequest(DiskFailure failure);

    void onProgress(int progress);

    void onBlockAlert(PeerAlert<?> alert);

    void onAlertsDropped();

    void onSeedingChanged(boolean seeding);

    void onStateChanged(boolean active);
}
