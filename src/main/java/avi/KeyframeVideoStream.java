/*
 * Timestamps video chunks by chunk number at a fixed frame duration, and seeks only to key frames.
 * buildIndex turns the sample index into arrays of seek-point chunk numbers and their file
 * offsets, then frees the per-sample offsets. outputSample flags a chunk as a key frame when its
 * start offset is one of those seek points, and it advances chunkIndex even for empty chunks.
 */
package avi;

import app.io.TrackOutput;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Handles video streams whose seek points are taken from the key frames of the sample index
 */
public class KeyframeVideoStream extends StreamHandler {

    // Chunk numbers of the seek points
    public int[] chunkIndices = {};
    // Duration of a single frame
    public long frameDuration;
    // Chunk number of the next sample to output
    public int chunkIndex;
    /**
     * Set by buildIndex when every sample is a key frame; outputSample then flags every sample
     * without searching.
     */
    public boolean allSyncSamples;
    /**
     * The two low bytes hold the decimal digits of the stream number, tens digit lowest: stream 12
     * puts '1' in the lowest byte and '2' in the next one.
     */
    public final int chunkId;

    public KeyframeVideoStream(int streamNum, long trackDurationUs, TrackOutput trackOutput) {
        super(streamNum, 1667497984, trackDurationUs, trackOutput);
        // xxdb
        chunkId = 0x62640000 | ((streamNum % 10 + '0') << 8) | (streamNum / 10 + '0');
    }

    @Override
    public final long getChunkTime(int relChunkIndex) {
        // The first seek point always maps to time 0, with no lookup.
        return relChunkIndex == 0 ? 0 : chunkTimeUs(chunkIndices[relChunkIndex]);
    }

    @Override
    public final int findChunk(long timeUs) {
        if (timeUs == 0) {
            return 0;
        }
        // Time divided by frameDuration estimates a chunk number; for example, 1,000,000 µs at
        // 40,000 µs per frame gives chunk 25.
        int nearestKeyFrameIndex = Arrays.binarySearch(chunkIndices, (int) (timeUs / frameDuration));
        if (nearestKeyFrameIndex >= 0 && chunkTimeUs(chunkIndices[nearestKeyFrameIndex])
            != timeUs) {
            // If match found but not exact, return the closest insertion point as negative value
            return -nearestKeyFrameIndex - 1;
        }
        return nearestKeyFrameIndex;
    }

    @Override
    public final boolean isKeyframe(int id) {
        // Chunks carrying this stream's chunkId also count as key frames.
        return super.isKeyframe(id) || this.chunkId == id;
    }

    @Override
    public void seekTo(long timeUs) {
        int chunk = seekIndex(timeUs);
        // The result of seekIndex is a position in chunkIndices, and playback resumes at that
        // chunk number.
        chunkIndex = chunkIndices[chunk];
    }

    @Override
    public final void outputSample(int chunkSize) {
        if (chunkSize > 0) {
            long timeUs;
            int flags = 0;
            timeUs = currentTimeUs();

            // The binary search relies on chunkOffsets being in ascending order.
            if (allSyncSamples || Arrays.binarySearch(chunkOffsets, nextPosition - size - 8L)
                >= 0) {
                flags |= 1;
            }

            trackOutput.sampleMetadata(timeUs, flags, chunkSize, 0, null);
        }
        // Empty chunks still advance the count, so chunk numbers stay in line with the index.
        advanceChunk();
    }

    @Override
    public final long[] buildIndex() {
        BitSet syncSamples = sampleIndex.syncSamples;
        int[] relIndex;
        if (syncSamples.cardinality() == sampleIndex.count) {
            // All frames are key frames
            allSyncSamples = true;
            relIndex = sampleIndex.findIndexes(durationUs);
        } else {
            // Compacting can change the counts, so the all-key-frame test is run again.
            sampleIndex.compact();
            if (syncSamples.cardinality() == sampleIndex.count) {
                allSyncSamples = true;
                relIndex = sampleIndex.findIndexes(durationUs);
            } else {
                int[] allSyncFrames = new int[syncSamples.cardinality()];
                int j = 0;
                for (int i = 0; i < sampleIndex.count; i++) {
                    if (syncSamples.get(i)) {
                        allSyncFrames[j++] = i;
                    }
                }
                relIndex = allSyncFrames;
            }
        }

        // For example, 10,000,000 µs over 250 samples gives 40,000 µs per frame.
        frameDuration = durationUs / sampleIndex.count;
        chunkOffsets = new long[relIndex.length];
        this.chunkIndices = new int[relIndex.length];
        for (int i = 0; i < relIndex.length; i++) {
            chunkOffsets[i] = sampleIndex.offsets[relIndex[i]];
            chunkIndices[i] = relIndex[i];
        }

        // The per-sample offsets and sync bits are released after copying, so the index can only
        // be built once.
        sampleIndex.offsets = SampleIndex.NO_LONGS;
        syncSamples.clear();
        return chunkOffsets;
    }

    public void advanceChunk() {
        chunkIndex++;
    }

    public final long chunkTimeUs(int chunkIndex) {
        // Multiplies before dividing to keep precision: chunk 25 of 250 in 10,000,000 µs gives
        // 1,000,000.
        return durationUs * chunkIndex / sampleIndex.count;
    }

    public long currentTimeUs() {
        return chunkTimeUs(this.chunkIndex);
    }
}
