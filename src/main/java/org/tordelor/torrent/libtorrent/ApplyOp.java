/*
 * An immutable Action that carries one position in a file. Two instances are equal exactly when
 * their positions match, and hashCode and toString both come from that single long.
 */
package org.tordelor.torrent.libtorrent;

public final class ApplyOp implements Action {
    public final long positionInFile;

    public ApplyOp(long positionInFile) {
        this.positionInFile = positionInFile;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof ApplyOp) && this.positionInFile == ((ApplyOp) other).positionInFile;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.positionInFile);
    }

    @Override
    public final String toString() {
        return "Apply(positionInFile=" + this.positionInFile + ")";
    }
}
