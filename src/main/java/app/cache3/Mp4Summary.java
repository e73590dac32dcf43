/*
 * ReadResult carrying an MP4 moov size and two sample counts, plus a byte limit derived from them
 * once, in the constructor.
 */
package app.cache3;

public final class Mp4Summary implements ReadResult {
    public final long moovBytes;
    public final long samples;
    public final long samplesWithEdits;
    public final long totalTimeLimit;

    public Mp4Summary(long moovBytes, long samples, long samplesWithEdits) {
        this.moovBytes = moovBytes;
        this.samples = samples;
        this.samplesWithEdits = samplesWithEdits;
        // Example: moovBytes 1000, samples 10, samplesWithEdits 5 gives 1000 + 240 + 120 = 1360.
        this.totalTimeLimit = totalTimeLimit(moovBytes, samples, samplesWithEdits);
    }

    /** moov plus 24 bytes per sample and per sample with edits; Long.MAX_VALUE on negative input or overflow. */
    private static long totalTimeLimit(long moovBytes, long samples, long samplesWithEdits) {
        // The precondition's own throw is caught by the handler below along with overflow, so no
        // exception ever leaves the constructor.
        try {
            if (moovBytes < 0 || samples < 0 || samplesWithEdits < 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            return Math.addExact(
                moovBytes,
                Math.addExact(Math.multiplyExact(24L, samples), Math.multiplyExact(24L, samplesWithEdits))
            );
        } catch (ArithmeticException | IllegalArgumentException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * totalTimeLimit is left out of equality and hash because it is derived entirely from the
     * three compared fields.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Mp4Summary)) return false;
        Mp4Summary that = (Mp4Summary) o;
        if (moovBytes != that.moovBytes) return false;
        if (samples != that.samples) return false;
        return samplesWithEdits == that.samplesWithEdits;
    }

    /**
     * Hash chains the same three fields equals compares, with multiplier 31.
     */
    @Override public int hashCode() {
        int hash = Long.hashCode(moovBytes);
        hash = 31 * hash + Long.hashCode(samples);
        hash = 31 * hash + Long.hashCode(samplesWithEdits);
        return hash;
    }

    @Override public String toString() {
        return "Mp4(moovBytes=" + moovBytes + ", samples=" + samples + ", samplesWithEdits=" + samplesWithEdits + ")";
    }
}
