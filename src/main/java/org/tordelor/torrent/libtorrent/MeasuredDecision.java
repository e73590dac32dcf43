/*
 * Immutable value pairing a skip flag with a measured list, with equals, hashCode and toString
 * based on both.
 */
package org.tordelor.torrent.libtorrent;

import java.util.List;

public final class MeasuredDecision {
    public final boolean skip;
    public final Object measured;

    public MeasuredDecision(List<filecheck.MeasuredFile> measured, boolean skip) {
        this.skip = skip;
        this.measured = measured;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof MeasuredDecision)) {
                return false;
            }
            MeasuredDecision measuredDecision = (MeasuredDecision) obj;
            // Equality needs the same skip flag and equal measured values; a null measured would
            // throw here.
            if (this.skip != measuredDecision.skip || !this.measured.equals(measuredDecision.measured)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is 31 times the skip hash plus the measured hash, e.g. skip true gives 1231*31 =
        // 38161 plus measured.hashCode().
        int i2 = Boolean.hashCode(this.skip) * 31;
        return this.measured.hashCode() + i2;
    }

    @Override
    public final String toString() {
        return "Decision(skip=" + this.skip + ", measured=" + this.measured + ")";
    }

    /** The files found on disk, as the constructor was given them (empty when nothing was measured). */
    @SuppressWarnings("unchecked")
    public final List<filecheck.MeasuredFile> getOnDisk() {
        return (List<filecheck.MeasuredFile>) this.measured;
    }
}
