/*
 * Abstract mutable base holding a torrent's progress counters, piece and block data, tracker
 * priority, finished flag, ETA, timestamp, optional deadline and strategy state.
 */
package org.tordelor.torrent.libtorrent;

public abstract class TorrentStatsBase {
    public long bytesDone;
    public wc.p2_2 pieces;
    public wc.o2_2 blocks;
    public long downloaded;
    public long uploaded;
    public long wasted;
    public RequestPriority tracker;
    public boolean finished;
    public long eta;
    public long timeStamp;
    public Long deadline;
    public RequestStrategy state;
    public wc.p2_2 mask;
}
