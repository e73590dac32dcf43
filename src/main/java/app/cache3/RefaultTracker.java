/*
 * Picks peers to suppress when waited pieces stop progressing. Each selectEvictions call first
 * refreshes its state: a progress mark per waited piece and a short download-counter history per
 * peer, dropping pieces and peers that are gone. Pieces stuck for 2000 ms count as stalled. Among
 * the peers touching them, slow peers are suppressed one by one while the remaining active peers
 * can absorb their queues. The suppressed set persists across calls, and at most three peers are
 * suppressed in total.
 */
package app.cache3;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class RefaultTracker {
    private static final TrackerFactory Companion = new TrackerFactory();

    public final HashMap samplesByFile = new HashMap();
    public final HashMap lastSeenByPiece = new HashMap();
    public final LinkedHashSet suppressed = new LinkedHashSet();

    /**
     * Returns true when any index in the peer's has set appears in indices; a null or empty set
     * returns false.
     */
    public static boolean touchesAny(PeerSample peerSample, HashSet indices) {
        Set has = peerSample.has;
        if (has != null) {
            Iterable iterable = has;
            if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                Iterator iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    Number number = (Number) iterator.next();
                    if (indices.contains(Integer.valueOf(number.intValue()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final Long rateOf(PeerEndpoint endpoint) {
        ArrayDeque samples = (ArrayDeque) this.samplesByFile.get(endpoint);
        if (samples == null) return null;

        // The rate is bytes per second over the history: counter delta × 1000 / time delta. For
        // example, 500000 bytes over 2000 ms gives 250000. A single sample, or equal timestamps,
        // gives null rather than zero.
        long deltaMs = ((CounterSample) samples.last()).timeMs - ((CounterSample) samples.first()).timeMs;
        if (deltaMs > 0) {
            long deltaPages = ((CounterSample) samples.last()).pages - ((CounterSample) samples.first()).pages;
            return (deltaPages * 1000) / deltaMs;
        }
        return null;
    }

    public final List selectEvictions(long timeMs, ArrayList waited, ArrayList peers) {
        // Remove entries for pieces no longer in waited set
        HashSet waitedPieces = new HashSet();
        for (Object obj : waited) {
            waitedPieces.add(((WaitedPiece) obj).piece);
        }
        // Drops marks for pieces no longer waited on, so a piece that comes back starts a fresh
        // stall timer.
        this.lastSeenByPiece.keySet().retainAll(waitedPieces);

        // Collect pieces whose progress has stalled
        HashSet waitedPieceIndices = new HashSet();
        for (Object obj : waited) {
            WaitedPiece piece = (WaitedPiece) obj;
            int piece_index = piece.piece;
            int progress = piece.finishedBlocks;

            PieceMark mark = (PieceMark) this.lastSeenByPiece.get(piece_index);
            // The mark's piece field holds the finished-block count. A first sighting, any
            // progress, or zero requested blocks restarts the timer, so only a piece with requests
            // outstanding and no progress for 2000 ms is stalled.
            if (mark == null || mark.piece != progress || piece.requestedBlocks == 0) {
                // Update tracking for this piece
                this.lastSeenByPiece.put(piece_index, new PieceMark(progress, timeMs));
            } else if (timeMs - mark.timeMs >= 2000L) {
                // Piece has been stuck for 2000ms
                waitedPieceIndices.add(piece_index);
            }
        }

        // Remove entries for peers not in current set
        HashSet currentPeers = new HashSet();
        for (Object obj : peers) {
            currentPeers.add(((PeerSample) obj).endpoint);
        }
        this.samplesByFile.keySet().retainAll(currentPeers);

        // Update peer sample history
        for (Object obj : peers) {
            PeerSample peer = (PeerSample) obj;
            PeerEndpoint endpoint = peer.endpoint;

            Object existing = this.samplesByFile.get(endpoint);
            if (existing == null) {
                existing = new ArrayDeque();
                this.samplesByFile.put(endpoint, existing);
            }
            ArrayDeque samples = (ArrayDeque) existing;

            long totalDownload = peer.totalDownloadBytes;
            boolean hasQueued = peer.queuedBlocks > 0;

            // A queuedBlocks value above zero is recorded as active; the later window check needs
            // every sample to be active.
            samples.addLast(new CounterSample(timeMs, totalDownload, hasQueued));

            // Remove old samples beyond 2000ms window
            while (samples.size() > 1 && timeMs - ((CounterSample) samples.get(1)).timeMs >= 2000L) {
                samples.removeFirst();
            }
        }

        // If no stuck pieces or already 3+ peers suppressed, return empty
        if (waitedPieceIndices.isEmpty() || this.suppressed.size() >= 3) {
            return CollectionsKt.emptyList();
        }

        // Peers not yet suppressed
        ArrayList eligibleCandidates = new ArrayList();
        for (Object obj : peers) {
            PeerSample peer = (PeerSample) obj;
            if (!this.suppressed.contains(peer.endpoint)) {
                eligibleCandidates.add(peer);
            }
        }

        // Peers that kept requests queued over the whole window yet drain too slowly
        ArrayList slowCandidates = new ArrayList();
        for (Object obj : eligibleCandidates) {
            PeerSample peer = (PeerSample) obj;
            PeerEndpoint endpoint = peer.endpoint;

            if (peer.outgoing && peer.queuedBlocks > 0 && touchesAny(peer, waitedPieceIndices)) {
                ArrayDeque samples = (ArrayDeque) this.samplesByFile.get(endpoint);
                if (samples != null) {
                    long timeRange = ((CounterSample) samples.last()).timeMs - ((CounterSample) samples.first()).timeMs;
                    if (timeRange >= 2000L) {
                        boolean allQueued = true;
                        if (!samples.isEmpty()) {
                            for (Object sampleObj : samples) {
                                if (!((CounterSample) sampleObj).active) {
                                    allQueued = false;
                                    break;
                                }
                            }
                        }

                        if (allQueued) {
                            Long rate = rateOf(endpoint);
                            if (rate != null) {
                                long r = rate;
                                // Drain time in ms is queuedBlocks × 16384 bytes × 1000 / rate. A
                                // peer is slow when that exceeds 30000 or its rate is not
                                // positive. Example: 100 blocks at 40000 bytes/s gives 40960 ms,
                                // so the peer is slow.
                                if (r <= 0 || peer.queuedBlocks * 16384000L / r > 30000L) {
                                    slowCandidates.add(peer);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Slow peers pass through n_2.L0 with SortKeyComparator(4), whose branch compares
        // queuedBlocks with the arguments reversed; this order decides which peers are tried
        // first.
        List idleCandidates = CollectionsKt.sortedWith(slowCandidates, new SortKeyComparator(4));

        ArrayList activeCandidates = new ArrayList();
        for (Object obj : eligibleCandidates) {
            PeerSample peer = (PeerSample) obj;
            // Active peers are the unsuppressed ones that touch a stalled piece and were not
            // picked as slow; their combined rate and queued bytes must absorb any suppressed
            // peer's work.
            if (!idleCandidates.contains(peer) && touchesAny(peer, waitedPieceIndices)) {
                activeCandidates.add(peer);
            }
        }

        // Sum up rate and bytes for active candidates
        long rateSum = 0L;
        for (Object obj : activeCandidates) {
            PeerSample peer = (PeerSample) obj;
            Long peerRate = rateOf(peer.endpoint);
            rateSum += (peerRate != null) ? peerRate : 0L;
        }

        long bytesSum = 0L;
        for (Object obj : activeCandidates) {
            PeerSample peer = (PeerSample) obj;
            bytesSum += peer.queuedBlocks * 16384L;
        }

        ArrayList result = new ArrayList();
        long totalManagedBytes = bytesSum;

        for (Object obj : idleCandidates) {
            PeerSample peer = (PeerSample) obj;
            if (this.suppressed.size() >= 3) break;

            int queuedBlocks = peer.queuedBlocks;
            PeerEndpoint endpoint = peer.endpoint;
            long candidateBytes = (queuedBlocks * 16384L) + totalManagedBytes;

            // A slow peer is suppressed only if the active rate clears its queue plus everything
            // already assigned within 5000 ms; an accepted peer adds its bytes to the running
            // total. Example: rateSum 100000 and total 200000, plus a 10-block peer, gives 363840
            // × 1000 / 100000 = 3638, so it is accepted. With rateSum 0, no peer is suppressed.
            if (rateSum > 0 && (candidateBytes * 1000) / rateSum <= 5000L) {
                this.suppressed.add(endpoint);
                result.add(endpoint);
                totalManagedBytes = candidateBytes;
            }
        }

        return result;
    }
}
