/*
 * Reads OpenDML standard index chunks from a set of file positions, one chunk per read call, and
 * adds their entries to the sample index of the stream each chunk names. Positions are kept in
 * ascending order, and getPosition reports the next one to read. When none remain, onIndexLoaded
 * is called and read returns true.
 */
package avi;

import app.io.ExtractorInput;

import hashing.HashUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

public final class IndexBoxReader implements PositionedReader {

    public final ArrayDeque<Long> positions;
    public final AviDemuxer demuxer;

    public IndexBoxReader(AviDemuxer demuxer, ArrayList<Long> positions) {
        this.demuxer = demuxer;
        // Sorts the caller's list in place, so the chunks are visited in file order.
        Collections.sort(positions);
        this.positions = new ArrayDeque<>(positions);
    }

    @Override
    public final boolean read(ExtractorInput input) {
        ByteBuffer headerBuffer = ByteBuffer.wrap(new byte[12]);
        headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        input.readFully(headerBuffer.array(), 0, 8);
        input.resetPeek();
        ((Buffer) headerBuffer).position(8);
        headerBuffer.getInt(0); // Ignore type
        ByteBuffer box = BoxReader.readBuffer(input, headerBuffer.getInt(4));
        ArrayDeque<Long> subList = positions;
        // Removes this chunk's position, so getPosition now reports the next one.
        subList.pop();
        // Skip to bIndexSubType
        ((Buffer) box).position(box.position() + 2);
        byte indexSubType = box.get();
        if (indexSubType != 0) {
            throw new IllegalArgumentException(
                HashUtil.describeByte(indexSubType, "Expected IndexSubType 0 got "));
        }

        byte indexType = box.get();
        if (indexType != 1) {
            throw new IllegalArgumentException(
                HashUtil.describeByte(indexType, "Expected IndexType 1 got "));
        }
        int nEntriesInUse = box.getInt();
        int streamTag = box.getInt();


        AviDemuxer demuxer = this.demuxer;
        StreamHandler handler = demuxer.getStream(streamTag);

        if (handler == null) {
            AviDemuxer.logWarning("No StreamHandler for " + AviDemuxer.fourCcToString(streamTag));
        } else {
            SampleIndex index = handler.sampleIndex;
            // Subtracting 8 makes the stored offsets point at chunk headers rather than chunk
            // data, matching the start position that KeyframeVideoStream computes as nextPosition
            // - size - 8.
            long pos = box.getLong() - 8;
            // Reserved: ignore
            ((Buffer) box).position(box.position() + 4);
            // The loop is bounded by both the declared entry count and the bytes actually present.
            int availableEntries = box.remaining() / 8;
            for (int i = 0; i < nEntriesInUse && i < availableEntries; i++) {
                int offset = box.getInt();
                int sizeKeyframe = box.getInt();
                // The high bit is set for non key frames
                int size = sizeKeyframe & 0x7FFFFFFF;
                boolean kf = size == sizeKeyframe;
                index.addSample(size, (offset & 0xFFFFFFFFL) + pos, kf);
            }
        }
        if (subList.isEmpty()) {
            demuxer.onIndexLoaded();
            return true;
        }
        // Returning false asks to be called again for the next position.
        return false;
    }

    @Override
    public final long getPosition() {
        return positions.peekFirst();
    }

    @Override
    public final String toString() {
        return "IdxxBox{" +
            "positions=" + positions +
            '}';
    }
}
