/*
 * Holds two TorrentActionSwitch instances fixed at construction, plus a value and an r9.c_2
 * supplier that the constructor leaves null.
 */
package org.tordelor.torrent.libtorrent;

public final class PairHolder {
    public Object value;
    public kotlin.jvm.functions.Function1 supplier;
    public final TorrentActionSwitch first;
    public final TorrentActionSwitch second;

    public PairHolder(TorrentActionSwitch torrentActionSwitch, TorrentActionSwitch torrentActionSwitch2) {
        int i = ResumeClaimsFunction.DEFAULT_ARITY;
        this.first = torrentActionSwitch;
        this.second = torrentActionSwitch2;
    }
}
