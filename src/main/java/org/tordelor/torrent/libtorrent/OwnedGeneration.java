/*
 * Pairs a replaceable ReadOwner with a fixed generation number.
 */
package org.tordelor.torrent.libtorrent;

public final class OwnedGeneration {
    public ReadOwner owner;
    public final long generation;

    public OwnedGeneration(ReadOwner readOwner, long generation) {
        this.owner = readOwner;
        this.generation = generation;
    }
}
