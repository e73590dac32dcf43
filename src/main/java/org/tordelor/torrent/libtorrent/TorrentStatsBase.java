/*
 * Abstract mutable base holding a torrent's progress counters, piece and block data, tracker
 * priority, finished flag, ETA, timestamp, optional deadline and strategy state.
 */
package org.tordelor.torrent.libtorrent;

public abstract class TorrentStatsBase {
    public long bytesDone;
    public app.cache3.Obligations pieces;
    public app.cache3.Grant blocks;
    public long downloaded;
    public long uploaded;
    public long wasted;
    public RequestPriority tracker;
    public boolean finished;
    public long eta;
    public long timeStamp;
    public Long deadline;
    public RequestStrategy state;
    public app.cache3.Obligations mask;
}
