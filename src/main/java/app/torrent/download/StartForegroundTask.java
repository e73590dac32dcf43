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
import app.download.DownloadIdle;
import app.download.StopCause;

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
        if (this.controller.getDownloadGate().isCurrent(this.downloadId) && this.controller.getDownloadGate().getHandoffs().canAccept(this.downloadId, this.request)) {
            try {
                this.controller.getContext().startForegroundService(this.intent);
                return;
            } catch (RuntimeException e) {
                this.controller.getDownloadGate().getHandoffs().release(this.request);
                Log.w("TorrentDownloadSvc", "cannot start the background download: " + e.getMessage());
                String str = this.statusKey;
                if (str != null) {
                    this.controller.getRegistry().finish(str, new DownloadIdle(StopCause.StartRefused));
                    return;
                }
                return;
            }
        }
        this.controller.getDownloadGate().getHandoffs().release(this.request);
        String str2 = this.statusKey;
        if (str2 != null) {
            this.controller.getRegistry().finish(str2, new DownloadIdle(StopCause.Other));
        }
    }
}
