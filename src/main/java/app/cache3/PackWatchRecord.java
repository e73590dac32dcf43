/*
 * Immutable record of one file's watch state: a file index, a completion flag, an exit byte count,
 * headLastPiece and a sequence number. Equality and hash cover all five fields.
 */
package app.cache3;

public final class PackWatchRecord {
    public final int fileIndex;
    public final boolean completed;
    public final long exitBytes;
    public final int headLastPiece;
    public final long seq;

    /**
     * Nothing is validated; indexes and counts are stored as given, negatives included.
     */
    public PackWatchRecord(int fileIndex, boolean completed, long exitBytes, int headLastPiece, long seq) {
        this.fileIndex = fileIndex;
        this.completed = completed;
        this.exitBytes = exitBytes;
        this.headLastPiece = headLastPiece;
        this.seq = seq;
    }

    /**
     * seq takes part in equality, so two records that differ only in sequence compare unequal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PackWatchRecord)) return false;
        PackWatchRecord that = (PackWatchRecord) o;
        if (fileIndex != that.fileIndex) return false;
        if (completed != that.completed) return false;
        if (exitBytes != that.exitBytes) return false;
        if (headLastPiece != that.headLastPiece) return false;
        return seq == that.seq;
    }

    /**
     * Hash chains the five fields in declaration order with multiplier 31, matching equals.
     */
    @Override public int hashCode() {
        int hash = Integer.hashCode(fileIndex);
        hash = 31 * hash + Boolean.hashCode(completed);
        hash = 31 * hash + Long.hashCode(exitBytes);
        hash = 31 * hash + Integer.hashCode(headLastPiece);
        hash = 31 * hash + Long.hashCode(seq);
        return hash;
    }

    @Override public String toString() {
        return "PackWatchRecord(fileIndex=" + fileIndex + ", completed=" + completed + ", exitBytes=" + exitBytes + ", headLastPiece=" + headLastPiece + ", seq=" + seq + ")";
    }
}
