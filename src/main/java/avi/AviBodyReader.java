/*
 * Reads the top-level chunks inside the RIFF AVI body. A movi list becomes a MoviChunkReader
 * appended to demuxer.boxes. The hdrl list is pushed as a StreamListBox on the demuxer's box
 * stack. An idx1 chunk is turned into per-stream sample index entries, after which the demuxer is
 * told the index is loaded.
 */
package avi;

import app.io.ExtractorInput;
import app.io.SeekMapStub;

import app.tasks.BoxHeaderReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class AviBodyReader extends BoxReader {
    // Reads the top level chunks of the RIFF body:
    // LIST hdrl
    // LIST movi
    // idx1

    public final AviDemuxer demuxer;
    public final int riffType;

    public AviBodyReader(AviDemuxer demuxer, long position, int length, int riffType) {
        super(length, position);
        this.demuxer = demuxer;
        this.riffType = riffType;
    }

    @Override
    public final boolean read(ExtractorInput input) {
        AviDemuxer demuxer = this.demuxer;
        ArrayList boxes      = demuxer.boxes;
        BoxHeaderReader headerReader = this.headerReader;
        // Each call handles one chunk header and ends with the result of skip.
        int chunkId = headerReader.readId(input);
        int length  = headerReader.readSize();
        if (chunkId == 1414744396) { // LIST
            int listType = headerReader.readListType(input);
            if (listType == 1769369453) { // movi
                // The chunk length includes the four-byte list type that has already been read.
                length -= 4;
                boxes.add(new MoviChunkReader(demuxer,position + 12, length));
                // The movi contents are not walked here when the whole riff type equals the value
                // the root reader checks only in its low 24 bits, or when OpenDML index boxes
                // exist; the reader then jumps to its end and reports done.
                if ((riffType == 4806209) || demuxer.getIndexBoxes().size() > 0) {
                    this.position = endPosition;
                    return true;
                }
            } else if (listType == 1819436136) { // hdrl
                demuxer.boxStack.push(new StreamListBox(demuxer, position + 12L, length - 4, demuxer
                    .boxStack));
            }
        } else if (chunkId == 829973609) { // idx1
            ByteBuffer buffer = BoxReader.readBuffer(input, length);
            // A buffer under 16 bytes holds not even one entry, so a stub seek map spanning the
            // whole duration is installed and playback seeks from zero.
            if (buffer.capacity() < 16) {
                SeekMapStub stub = new SeekMapStub(demuxer.duration);
                demuxer.seekMap = stub;
                demuxer.extractorOutput.seekMap(stub);
                demuxer.fallbackSeek(0,0);
                AviDemuxer.logWarning("Index too short");
            } else {
                // Relies on the movi reader being the first entry in demuxer.boxes, so movi must
                // come before idx1.
                MoviChunkReader node =
                    (MoviChunkReader) demuxer.boxes.get(0);
                long vector = node.getStartPosition();
                // Whether offsets in Index are relative to the movie list
                boolean relativeChunkOffsets = buffer.getInt(8) < vector;
                long pos = relativeChunkOffsets ? vector - 4 : 0;
                while (buffer.remaining() >= 16) {
                    int streamTag = buffer.getInt();
                    int kf = buffer.getInt();
                    int offset = buffer.getInt();
                    int size = buffer.getInt();
                    StreamHandler handler = demuxer.getStream(streamTag);
                    if (handler != null) {
                        SampleIndex index = handler.sampleIndex;
                        // The offset is read as unsigned, and bit 0x10 of the flags marks a key
                        // frame.
                        index.addSample(size, (offset & 0xFFFFFFFFL) + pos,
                            (kf & 0x10) == 0x10);
                    }
                }
                demuxer.onIndexLoaded();
            }
        }
        // Skips the whole chunk, including its 8-byte header.
        return skip(headerReader.readSize() + 8);
    }
}
