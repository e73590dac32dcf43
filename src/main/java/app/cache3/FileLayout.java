/*
 * Maps a file that starts at fileOffsetBytes in a stream cut into equal pieces onto piece indices.
 * The constructor rejects a non-positive piece length, a negative offset and a non-positive
 * length. So the divisions below never divide by zero, and every file covers at least one piece.
 */
package app.cache3;

import hashing.HashUtil;
import text.FormatUtil;

public final class FileLayout {
    public final int pieceLengthBytes;
    public final long fileOffsetBytes;
    public final long fileLengthBytes;

    public FileLayout(int pieceLengthBytes, long fileOffsetBytes, long fileLengthBytes) {
        this.pieceLengthBytes = pieceLengthBytes;
        this.fileOffsetBytes = fileOffsetBytes;
        this.fileLengthBytes = fileLengthBytes;
        if (pieceLengthBytes <= 0) {
            String message = HashUtil.labelInt(pieceLengthBytes, "pieceLengthBytes=");
            throw new IllegalArgumentException(message.toString());
        }
        if (fileOffsetBytes < 0) {
            String message = HashUtil.labelLong(fileOffsetBytes, "fileOffsetBytes=");
            throw new IllegalArgumentException(message.toString());
        }
        if (fileLengthBytes <= 0) {
            String message = HashUtil.labelLong(fileLengthBytes, "fileLengthBytes=");
            throw new IllegalArgumentException(message.toString());
        }
    }

    public final long getFileLengthBytes() {
        return this.fileLengthBytes;
    }

    public final int firstPieceIndex() {
        // Integer division rounds down. Example with piece length 1048576, offset 1500000 and
        // length 3000000: the first piece is 1.
        return (int) (this.fileOffsetBytes / this.pieceLengthBytes);
    }

    public final int lastPieceIndex() {
        // Uses the file's last byte, offset + length - 1, so a file that ends exactly on a piece
        // boundary does not count the next piece. In the example the last byte is 4499999, which
        // gives piece 4.
        return (int) ((this.fileOffsetBytes + this.fileLengthBytes - 1) / this.pieceLengthBytes);
    }

    public final int getPieceLengthBytes() {
        return this.pieceLengthBytes;
    }

    public final int pieceIndexAt(long offsetInFile) {
        // Accepts offsets from 0 up to but not including fileLengthBytes; anything else throws
        // with the offset and the length in the message. In the example, offset 0 maps to piece 1.
        if (0 > offsetInFile || offsetInFile >= this.fileLengthBytes) {
            StringBuilder sb = FormatUtil.startBuilder(offsetInFile, "offsetInFile=", " вне 0 until ");
            sb.append(this.fileLengthBytes);
            String message = sb.toString();
            throw new IllegalArgumentException(message.toString());
        }
        return (int) ((this.fileOffsetBytes + offsetInFile) / this.pieceLengthBytes);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FileLayout)) return false;
        FileLayout layout = (FileLayout) other;
        if (this.pieceLengthBytes != layout.pieceLengthBytes) return false;
        if (this.fileOffsetBytes != layout.fileOffsetBytes) return false;
        return this.fileLengthBytes == layout.fileLengthBytes;
    }

    public final long pieceStartInFile(int pieceIndex) {
        // Casts to long before multiplying so large indices do not overflow int. The result is
        // relative to the file and is negative when the piece starts before it: piece 1 in the
        // example gives 1048576 - 1500000 = -451424.
        return ((long) pieceIndex * this.pieceLengthBytes) - this.fileOffsetBytes;
    }

    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(this.pieceLengthBytes) * 31;
        hash = HashUtil.mixLong(hash, 31, this.fileOffsetBytes);
        return Long.hashCode(this.fileLengthBytes) + hash;
    }

    @Override
    public final String toString() {
        return "FileLayout(pieceLengthBytes=" + this.pieceLengthBytes +
               ", fileOffsetBytes=" + this.fileOffsetBytes +
               ", fileLengthBytes=" + this.fileLengthBytes + ")";
    }
}
