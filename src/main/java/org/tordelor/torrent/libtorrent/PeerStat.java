/*
 * Immutable per-peer snapshot of connection flags, request queue depth and payload rate, with a
 * check for whether more requests may go to the peer. equals and hashCode cover all ten stored
 * fields. toString also prints utp, outgoing, totalDownload, host and io, which are not stored and
 * always come out as the same fixed values.
 */
package org.tordelor.torrent.libtorrent;

import app.format.LambdaCache;
import hashing.HashUtil;
import app.util.IntHashUtils;

public final class PeerStat {
    public static final PeerInfoConverter Companion = new PeerInfoConverter();
    public final boolean chokedUs;
    public final boolean connecting;
    public final boolean handshake;
    public final String id;
    public final boolean interested;
    public final int payloadBps;
    public final int queue;
    public final boolean snubbed;
    public final int source;
    public final int targetQueue;

    /**
     * id must not be null: equals calls id.equals and hashCode calls id.hashCode, so a null id
     * throws NullPointerException there.
     */
    public PeerStat(String id, int queue, int targetQueue, int payloadBps, boolean snubbed, boolean chokedUs, boolean interested, int source, boolean connecting, boolean handshake) {
        this.id = id;
        this.queue = queue;
        this.targetQueue = targetQueue;
        this.payloadBps = payloadBps;
        this.snubbed = snubbed;
        this.chokedUs = chokedUs;
        this.interested = interested;
        this.source = source;
        this.connecting = connecting;
        this.handshake = handshake;
    }

    /**
     * True only when the peer has not choked us, we are interested, and queue is below
     * targetQueue; for example queue 3 with targetQueue 4 is requestable, while queue 4 with
     * targetQueue 4 is not.
     */
    public final boolean isRequestable() {
        return !this.chokedUs && this.interested && this.queue < this.targetQueue;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PeerStat)) {
            return false;
        }
        PeerStat peerStat = (PeerStat) obj;
        return this.id.equals(peerStat.id) && this.queue == peerStat.queue && this.targetQueue == peerStat.targetQueue && this.payloadBps == peerStat.payloadBps && this.snubbed == peerStat.snubbed && this.chokedUs == peerStat.chokedUs && this.interested == peerStat.interested && this.source == peerStat.source && this.connecting == peerStat.connecting && this.handshake == peerStat.handshake;
    }

    public int hashCode() {
        // Mixes the stored fields in declaration order with factor 31, then folds in two constant
        // false values and a final 0 with factor 961, so those positions never vary between
        // instances.
        return HashUtil.mixLong(HashUtil.mixBoolean(HashUtil.mixBoolean(HashUtil.mixBoolean(HashUtil.mixBoolean(IntHashUtils.mixInt(this.source, HashUtil.mixBoolean(HashUtil.mixBoolean(HashUtil.mixBoolean(IntHashUtils.mixInt(this.payloadBps, IntHashUtils.mixInt(this.targetQueue, IntHashUtils.mixInt(this.queue, this.id.hashCode() * 31, 31), 31), 31), 31, this.snubbed), 31, this.chokedUs), 31, this.interested), 31), 31, this.connecting), 31, this.handshake), 31, false), 31, false), 961, 0);
    }

    public String toString() {
        // Starts the text through LambdaCache helpers for id, queue, targetQueue and payloadBps,
        // then appends the remaining fields directly.
        StringBuilder o = LambdaCache.startWithStringAndInt(this.queue, "PeerStat(id=", this.id, ", queue=", ", targetQueue=");
        LambdaCache.appendTwoInts(o, this.targetQueue, ", payloadBps=", this.payloadBps, ", snubbed=");
        o.append(this.snubbed);
        o.append(", chokedUs=");
        o.append(this.chokedUs);
        o.append(", interested=");
        o.append(this.interested);
        o.append(", source=");
        o.append(this.source);
        o.append(", connecting=");
        o.append(this.connecting);
        o.append(", handshake=");
        o.append(this.handshake);
        o.append(", utp=");
        o.append(false);
        o.append(", outgoing=");
        o.append(false);
        o.append(", totalDownload=");
        o.append(0);
        o.append(", host=");
        o.append("");
        o.append(", io=");
        o.append((Object) null);
        o.append(")");
        return o.toString();
    }
}
