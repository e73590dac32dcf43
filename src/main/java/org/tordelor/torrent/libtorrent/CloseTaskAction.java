/*
 * No-argument action that hands a TorrentState2 to its TorrentSession's pendingHandles.k; mode 1
 * first refuses when the handle has events and the session is closing, throwing
 * TorrentPlacementUnconfirmedException instead.
 */
package org.tordelor.torrent.libtorrent;

public final class CloseTaskAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final TorrentSession owner;
    public final TorrentState2 handle;

    public CloseTaskAction(TorrentSession torrentSession, TorrentState2 torrentState2, int switching) {
        this.mode = switching;
        this.owner = torrentSession;
        this.handle = torrentState2;
    }

    /**
     * Takes the handle first and always selects mode 1, the guarded path.
     */
    public CloseTaskAction(TorrentState2 torrentState2, TorrentSession torrentSession) {
        this.mode = 1;
        this.handle = torrentState2;
        this.owner = torrentSession;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.owner.getTicketCache$tordelor_tv().markValidated(this.handle);
                break;
            case 1:
                TorrentState2 torrentState2 = this.handle;
                Placement segmentAddPlacement = torrentState2.getEvents();
                // The closing check applies only when events is non-null; with null events the
                // handle is passed on even while the session is closing.
                if (segmentAddPlacement != null) {
                    TorrentSession torrentSession = this.owner;
                    if (torrentSession.getStopping().get()) {
                        // rethrow always throws, so the outer throw is never reached; it only
                        // tells the compiler that the branch ends.
                        throw rethrow(new TorrentPlacementUnconfirmedException());
                    }
                    torrentSession.getTicketCache$tordelor_tv().markValidated(torrentState2);
                    break;
                } else {
                    this.owner.getTicketCache$tordelor_tv().markValidated(torrentState2);
                    break;
                }
            default:
                this.owner.getTicketCache$tordelor_tv().markValidated(this.handle);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

    // Throws the exception without requiring a checked-exception declaration.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown
        // unchanged, whether checked or not.
        throw (T) thrown;
    }
}
