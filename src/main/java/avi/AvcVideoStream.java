/*
 * Follows H.264 NAL units in AVI video chunks so that frame timestamps can allow for reordered
 * pictures. parseNalUnits walks the NAL headers in nalBuffer. Each SPS is parsed into avcConfig;
 * the first one declaring more than one reference frame turns reordering on and sets the picture
 * order count wrap values. Slice headers then feed updatePoc, which adds POC deltas to
 * pendingFrames. currentTimeUs adds that count to the chunk number, advanceChunk takes one off per
 * chunk, and IDR slices reset the count.
 */
package avi;

import app.format.Format;
import app.io.ExtractorInput;
import app.io.TrackOutput;

import codec.NalBitReader;
import codec.SpsInfo;
import codec.SpsParser;

import hashing.HashUtil;

public final class AvcVideoStream extends NalVideoStream {

    public final Format format;

    /**
     * Wrap values for POC deltas, set from the SPS only while reordering is on: pocWrap is 2 to
     * the power of the POC or frame number bit count, halfPocRange is half of it and pocLowerBound
     * is its negative.
     */
    public int halfPocRange;
    public int pocWrap;
    /**
     * Frames the stream runs ahead of its chunk count, summed from POC deltas; currentTimeUs reads
     * it and each advanceChunk lowers it by one.
     */
    public int pendingFrames;
    public int pocLowerBound;
    public int lastPoc;
    public SpsInfo avcConfig;
    /**
     * Ratio last written into format; because it starts at 1, an SPS with ratio 1 does not
     * republish the format.
     */
    public float pixelAspectRatio = 1;
    public int pocStep = 2;

    public AvcVideoStream(int streamHash, long trackDurationUs, TrackOutput trackOutput, Format format) {
        super(streamHash, 16, trackDurationUs, trackOutput);
        this.format = format;
    }

    @Override
    public final void resetPocState() {
        pendingFrames = 0;
        lastPoc = 0;
    }

    @Override
    public final boolean isVideoNal(byte nal) {
        return !reorderingEnabled && (nal >= 0 && nal <= 5);
    }

    @Override
    public final long currentTimeUs() {
        // With reordering on, chunkIndex 10 and pendingFrames 2 give the time of chunk 12.
        return reorderingEnabled ? chunkTimeUs(chunkIndex + pendingFrames) : chunkTimeUs(chunkIndex);
    }

    @Override
    public final void advanceChunk() {
        super.advanceChunk();
        if (reorderingEnabled) {
            pendingFrames--;
        }
    }

    @Override
    public final void parseNalUnits(ExtractorInput input, int constraint) {
        while (true) {
            // The low five bits of the header byte at constraint give the NAL unit type; only the
            // SEI, SPS, PPS and delimiter cases loop on to the next NAL.
            switch (nalBuffer[constraint] & 0x1F) {
                // Non-IDR slices
                case 1:
                case 2:
                case 3:
                case 4:
                    if (reorderingEnabled) {
                        // Skips the three Exp-Golomb fields that open a slice header, and two more
                        // bits when hasFieldFlags is set, to reach the frame number, whose width
                        // comes from the SPS.
                        NalBitReader r = new NalBitReader(nalBuffer, constraint + 1, nalBuffer.length);
                        r.skipGolomb();
                        r.skipGolomb();
                        r.skipGolomb();
                        if (avcConfig.hasFieldFlags) {
                            r.skipBits(2);
                        }
                        int frameNum = r.readBits(avcConfig.frameNumBits);
                        if (!avcConfig.hasPocFlags) {
                            //FrameOrFieldFlag
                            if (r.readFlag()) {
                                //BottomFieldFlag
                                r.readFlag();
                            }
                        }
                        // POC type 0 reads the POC low bits and type 2 uses the frame number
                        // itself; any other type leaves pendingFrames unchanged.
                        if (avcConfig.pocType == 0) {
                            updatePoc(r.readBits(avcConfig.pocLsbBits));
                        } else if (avcConfig.pocType == 2) {
                            updatePoc(frameNum);
                        }
                    }
                    return;
                // IDR slice
                case 5:
                    if (reorderingEnabled) {
                        resetPocState();
                    }
                    return;
                // SEI, PPS and access unit delimiter
                case 6:
                case 8:
                case 9:
                    constraint = findNalEnd(input, constraint);
                    break;
                // SPS
                case 7:
                    constraint++;
                    int nalEnd = findNalEnd(input, constraint);
                    avcConfig = SpsParser.parse(nalBuffer, constraint, nalOffset);
                    // Reordering switches on at the first SPS with more than one reference frame,
                    // and nothing here switches it off again.
                    if (!reorderingEnabled && avcConfig.refFrames > 1) {
                        reorderingEnabled = true;
                        resetPocState();
                    }
                    if (reorderingEnabled) {
                        if (avcConfig.pocType == 0) {
                            // For example, 4 POC bits give pocWrap 16, halfPocRange 8 and
                            // pocLowerBound -8; type 2 uses a step of 1 because frame numbers
                            // advance by one.
                            pocWrap = (1 << avcConfig.pocLsbBits);
                            pocStep = 2;
                            pocLowerBound = -(halfPocRange = pocWrap / 2);
                        } else if (avcConfig.pocType == 2) {
                            pocWrap = (1 << avcConfig.frameNumBits);
                            pocStep = 1;
                            pocLowerBound = -(halfPocRange = pocWrap / 2);
                        }
                    }
                    // The format is republished through HashUtil.setFormat only when the SPS ratio
                    // differs from the last one.
                    if (avcConfig.pixelAspectRatio != pixelAspectRatio) {
                        format.pixelWidthHeightRatio = pixelAspectRatio = avcConfig.pixelAspectRatio;
                        HashUtil.setFormat(format, trackOutput);
                    }
                    constraint = nalEnd;
                    break;
                default:
                    return;
            }
            // A negative end from findNalEnd means no further NAL, so parsing stops.
            if (constraint < 0) {
                return;
            }
            // Drop the bytes before the current offset
            byte[] remaining = new byte[nalBuffer.length - nalOffset];
            System.arraycopy(nalBuffer, nalOffset, remaining, 0, remaining.length);
            nalBuffer = remaining;
            nalOffset = 0;
        }
    }

    // Accumulates the picture order count delta, allowing for wrap-around
    public final void updatePoc(int poc) {
        // Deltas beyond half the range are treated as wrapped: with pocWrap 16, lastPoc 14 and poc
        // 2, the delta -12 is below -8, becomes 4, and at step 2 adds 2 frames.
        int pocDelta = poc - lastPoc;
        if (pocDelta < pocLowerBound) {
            pocDelta += pocWrap;
        } else if (pocDelta > halfPocRange) {
            pocDelta -= pocWrap;
        }
        pendingFrames += (pocDelta / pocStep);
        lastPoc = poc;
    }


}
