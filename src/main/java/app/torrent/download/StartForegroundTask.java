/*
 * Tries to hand a download over to the foreground service and cleans up when that can't happen.
 * run starts the service only when the gate still treats the download id as current and its
 * handoff tracker accepts this id and request. Otherwise, or if Android refuses the start, the
 * handoff is released and, when a status key was given, the registry records a start failure for
 * that key.
 */
package app.torrent.download;

import android.content.Intent;
import android.util.Log;

import app.download.DownloadTransfer;
import app.download.StartFailure;
import app.download.StartFailureReason;

public final class StartForegroundTask implements Runnable {
    public final BackgroundDownloader controller;
    public final long downloadId;
    public final DownloadTransfer request;
    public final String statusKey;
    public final Intent intent;

    public StartForegroundTask(BackgroundDownloader backgroundDownloader, long downloadId, DownloadTransfer downloadTransfer, String statusKey, Intent intent) {
        this.controller = backgroundDownloader;
        this.downloadId = downloadId;
        this.request = downloadTransfer;
        this.statusKey = statusKey;
        this.intent = intent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // && short-circuits, so canAccept is never consulted for a download that is no longer
        // current.
        if (this.controller.downloadGate.isCurrent(this.downloadId) && this.controller.downloadGate.handoffs.canAccept(this.downloadId, this.request)) {
            try {
                this.controller.context.startForegroundService(this.intent);
                return;
            } catch (RuntimeException e) {
                this.controller.downloadGate.handoffs.release(this.request);
                Log.w("TorrentDownloadSvc", "cannot start the background download: " + e.getMessage());
                String str = this.statusKey;
                if (str != null) {
                    this.controller.registry.finishWith(str, new StartFailure(StartFailureReason.StartRefused));
                    return;
                }
                return;
            }
        }
        this.controller.downloadGate.handoffs.release(this.request);
        String str2 = this.statusKey;
        if (str2 != null) {
            this.controller.registry.finishWith(str2, new StartFailure(StartFailureReason.Other));
        }
    }
}
