/*
 * Starts AVI parsing by checking the 12-byte RIFF header and pushing an AviBodyReader for the rest
 * of the file. The root counts as finished only once that body reader is also finished. run
 * gathers the entry offsets of every OpenDML super index into one IndexBoxReader, which reads the
 * standard index chunks they point to.
 */
package avi;

import app.io.ExtractorInput;

import app.tasks.BoxHeaderReader;

import app.torrent2.DownloadException;
import app.torrent2.FailureKind;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class AviRootReader extends BoxReader implements Runnable {

    public final AviDemuxer demuxer;
    /**
     * Long.MIN_VALUE marks an unset value; the first read records the input's peek position here.
     */
    public long startPosition = Long.MIN_VALUE;

    public AviBodyReader movieReader;

    public AviRootReader(AviDemuxer demuxer) {
        super(-1, 0L);
        this.demuxer = demuxer;
    }

    @Override
    public final boolean read(ExtractorInput input) throws DownloadException {
        if (startPosition == Long.MIN_VALUE) {
            startPosition = input.getPeekPosition();
        }
        if (!isFinished()) {
            BoxHeaderReader headerReader = this.headerReader;
            ByteBuffer buffer = (ByteBuffer) headerReader.buffer;
            // When the 12 bytes are not available, nothing is parsed and the call returns true.
            if (input.readFullyAllowEof(buffer.array(), 0, 12, true)) {
                input.resetPeek();
                ByteBuffer buf = buffer;
                ((Buffer) buf).position(12);
                if (buf.getInt(0) != 1179011410) { // RIFF
                    throw new DownloadException(FailureKind.UnreadableContainer, "Expected RIFF");
                }
                int riffType = buf.getInt(8);
                // Only the low 24 bits are compared, so any high byte is accepted.
                if ((riffType & 0xFFFFFF) != 4806209) { // AVI
                    throw new DownloadException(FailureKind.UnreadableContainer, "Expected AVI?");
                }
                // The body starts after the 12-byte header, and its length leaves out the
                // four-byte riff type.
                this.movieReader = new AviBodyReader(demuxer, position + 12, headerReader.readSize() - 4, riffType);
                demuxer.boxStack.push(movieReader);
                return skip(headerReader.readSize() + 8);
            }
        }
        return true;
    }

    @Override
    public final long getSeekPosition() {
        return startPosition;
    }

    @Override
    public final long getStartPosition() {
        return startPosition;
    }

    @Override
    public final boolean isFinished() {
        // The root stays unfinished while the body reader is still running.
        return super.isFinished() && (movieReader == null || movieReader.isFinished());
    }

    @Override
    public final void run() {
        AviDemuxer demuxer = this.demuxer;
        ArrayList<StreamDataBox> indxBoxes = demuxer.getIndexBoxes();
        if (!indxBoxes.isEmpty()) {
            ArrayList<Long> positions = new ArrayList<>();
            for (StreamDataBox indx : indxBoxes) {
                ByteBuffer buffer = indx.buffer;
                ByteBuffer indxNode = buffer;
                // Offset 4 holds the number of entries in use, and offset 0 holds the entry size
                // in four-byte units; a value of 4 gives 16-byte entries, so entry j starts at 24
                // + 16j, and its first 8 bytes are the chunk offset.
                int nIndexes = buffer.getInt(4);
                ArrayList<Long> offsets = new ArrayList<>(Math.max(nIndexes, 0));
                // Size of an index entry in bytes
                int entryLength = (indxNode.getShort(0) & 0xFFFF) * 4;
                // Entries start after the 24 byte index header
                for (int j = 0; j < nIndexes; j++) {
                    long entryOffset = ((long) j * entryLength) + 3 * 8;
                    // Stops when an entry would run past the end of the buffer.
                    if (entryOffset + 8 > indxNode.capacity()) {
                        break;
                    }
                    offsets.add(indxNode.getLong((int) entryOffset));
                }
                positions.addAll(offsets);
            }
            // A reader is pushed only when at least one index box exists.
            demuxer.boxStack.push(new IndexBoxReader(demuxer, positions));
        }
    }
}
