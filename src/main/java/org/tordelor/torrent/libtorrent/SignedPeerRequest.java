/*
 * TorrentHandleSource built from an ae.a_2 value, an ae.t_2 value, a byte array and an fc.a_2
 * value; its TorrentState2 status starts null and changes only through setStatus.
 */
package org.tordelor.torrent.libtorrent;

import org.libtorrent4j.AddTorrentParams;
import app.torrent.identity.TorrentIdentity;
import org.libtorrent4j.Sha1Hash;

public final class SignedPeerRequest implements TorrentHandleSource {
    public TorrentState2 handler;
    public final AddTorrentParams address;
    public final Sha1Hash endpoint;
    /**
     * The array is stored as passed and getPayload returns that same array, so writes through
     * either reference are shared.
     */
    public final byte[] payload;
    public final TorrentIdentity callback;

    public SignedPeerRequest(AddTorrentParams magnetLink, Sha1Hash infoHash, byte[] bArr, TorrentIdentity torrentIdentity) {
        this.address = magnetLink;
        this.endpoint = infoHash;
        this.payload = bArr;
        this.callback = torrentIdentity;
    }

    @Override
    public final TorrentState2 getSession() {
        return this.handler;
    }

    @Override
    public final String getName() {
        // Recomputed by ContentUtils.describe from this object on every call.
        return app.ui.ContentUtils.describe(this);
    }

    @Override
    public final void setSession(TorrentState2 torrentState2) {
        this.handler = torrentState2;
    }

    @Override
    public final TorrentIdentity getIdentity() {
        return this.callback;
    }

    @Override
    public final Sha1Hash getInfoHash() {
        return this.endpoint;
    }

    public final byte[] getPayload() {
        return this.payload;
    }

    public final AddTorrentParams getAddress() {
        return this.address;
    }
}
