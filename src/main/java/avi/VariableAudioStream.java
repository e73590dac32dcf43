/*
 * Timestamps audio chunks by the bytes output so far, scaled into the stream duration. buildIndex
 * selects seek chunks from the sample index and records each one's file offset and start time,
 * computed from the summed sizes of the samples before it. seekTo restores accumulatedTime from
 * those times, and outputSample marks every sample as sync before adding the chunk's share of the
 * duration.
 */
package avi;

import app.io.TrackOutput;

import java.util.Arrays;

public class VariableAudioStream extends StreamHandler {

    /**
     * Timestamp for the next sample output.
     */
    public long accumulatedTime;

    public VariableAudioStream(int streamNum, long trackDurationUs, TrackOutput trackOutput) {
        super(streamNum, 1651965952, trackDurationUs, trackOutput);
    }

    public long[] chunkTimes = {};

    @Override
    public final long getChunkTime(int relChunkIndex) {
        return chunkTimes[relChunkIndex];
    }

    @Override
    public final int findChunk(long timeUs) {
        // Returns the exact index, or a negative insertion point; chunkTimes is ascending.
        return Arrays.binarySearch(chunkTimes, timeUs);
    }

    @Override
    public void seekTo(long timeUs) {
        int chunk = seekIndex(timeUs);
        accumulatedTime = chunkTimes[chunk];
    }

    @Override
    public final void outputSample(int chunkSize) {
        if (chunkSize > 0) {
            trackOutput.sampleMetadata(accumulatedTime, 1, chunkSize, 0,
                null);
        }
        advanceTime(chunkSize);
    }

    public void advanceTime(int chunkSize) {
        // For example, durationUs 10,000,000, timescale 1,600,000 and a 16,000-byte chunk add
        // 100,000 µs.
        accumulatedTime += durationUs * chunkSize / sampleIndex.timescale;
    }

    @Override
    public final long[] buildIndex() {
        buildChunkTimes(sampleIndex.findIndexes(durationUs));
        return chunkOffsets;
    }

    public final void buildChunkTimes(int[] chunks) {
        this.chunkOffsets = new long[chunks.length];
        chunkTimes = new long[chunks.length];
        long startSample = 0;
        int j = 0;
        for (int i = 0; i < sampleIndex.count; i++) {
            // Walks every sample in order, summing sizes into startSample, and fills an entry when
            // the next wanted chunk index is reached; the wanted indexes must be ascending.
            if (chunks[j] == i) {
                chunkOffsets[j] = sampleIndex.offsets[i];
                chunkTimes[j] = durationUs * startSample / sampleIndex.timescale;
                if (++j == chunkOffsets.length) {
                    break;
                }
            }
            startSample += sampleIndex.sizes[i];
        }

        // The per-sample offsets and sync bits are released once copied.
        sampleIndex.offsets = SampleIndex.NO_LONGS;
        sampleIndex.syncSamples.clear();
    }

}
