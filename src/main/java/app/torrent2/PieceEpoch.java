/*
 * Value triple of read, piece and usability counts, compared by value and printed under an Epoch
 * label.
 */
package app.torrent2;

import text.FormatUtil;
import hashing.HashUtil;

public final class PieceEpoch {
    public final long reads;
    public final long pieces;
    public final long usability;

    public PieceEpoch(long reads, long pieces, long usability) {
        this.reads = reads;
        this.pieces = pieces;
        this.usability = usability;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof PieceEpoch
                && this.reads == ((PieceEpoch) other).reads
                && this.pieces == ((PieceEpoch) other).pieces
                && this.usability == ((PieceEpoch) other).usability;
    }

    @Override
    public final int hashCode() {
        // The reads hash times 31 is passed with pieces to HashUtil.combine, and the usability
        // hash is added to that result. Only fields that equals compares are used, so equal epochs
        // get equal hashes.
        int hash = HashUtil.combine(Long.hashCode(this.reads) * 31, 31, this.pieces);

        return Long.hashCode(this.usability) + hash;
    }

    @Override
    public final String toString() {
        // The builder starts with reads, and pieces and usability are then appended in field
        // order.
        StringBuilder builder = FormatUtil.startBuilder(this.reads, "Epoch(reads=", ", pieces=");

        builder.append(this.pieces);
        builder.append(", usability=");
        builder.append(this.usability);
        builder.append(")");

        return builder.toString();
    }
}
