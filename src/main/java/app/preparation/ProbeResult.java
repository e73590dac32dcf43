/*
 * Holds two sets from probing: decoder MIME types and Dolby Vision profiles.
 */
package app.preparation;

import java.util.LinkedHashSet;

public final class ProbeResult {
    public final LinkedHashSet decoderMimeTypes;
    public final LinkedHashSet dolbyVisionProfiles;

    public ProbeResult(LinkedHashSet decoderMimeTypes, LinkedHashSet dolbyVisionProfiles) {
        // The sets are stored by reference without copying, so a caller that later changes them
        // also changes this object's equality and hash. Null sets make equals and hashCode throw.
        this.decoderMimeTypes = decoderMimeTypes;
        this.dolbyVisionProfiles = dolbyVisionProfiles;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ProbeResult) {
                ProbeResult probeResult = (ProbeResult) obj;
                // LinkedHashSet equality ignores insertion order, so two results with the same
                // members in a different order compare equal.
                if (this.decoderMimeTypes.equals(probeResult.decoderMimeTypes) && this.dolbyVisionProfiles.equals(probeResult.dolbyVisionProfiles)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines the hashes as 31 times decoderMimeTypes plus dolbyVisionProfiles. Set hashes
        // ignore order, so this agrees with equals.
        return this.dolbyVisionProfiles.hashCode() + (this.decoderMimeTypes.hashCode() * 31);
    }

    public final String toString() {
        return "Probe(decoderMimeTypes=" + this.decoderMimeTypes + ", dolbyVisionProfiles=" + this.dolbyVisionProfiles + ")";
    }
}
