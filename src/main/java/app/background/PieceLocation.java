/*
 * Where the memory pool finds one piece of a torrent (MemoryStoragePool.locatePiece): held in
 * memory, its memory copy failed, not there at all, or written to disk (the torrent has it but the
 * pool no longer holds it). state is what the piece queue does with it: 0 (missing, or a failed
 * copy) puts the piece back in the queue to be fetched, 1 (in memory) and 2 (on disk) take it out.
 * PieceTask's status kind reads both.
 */
package app.background;

public final class PieceLocation {

    /** The places, in the order their ordinals are read: memory 0, failed 1, missing 2, disk 3. */
    public enum Place { MEMORY, FAILED, MISSING, DISK }

    public final int state;
    private final Place place;

    public PieceLocation(Place place) {
        this.place = place;
        this.state = place == Place.MEMORY ? 1 : place == Place.DISK ? 2 : 0;
    }

    public Place place() {
        return place;
    }
}
