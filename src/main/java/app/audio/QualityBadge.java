/*
 * Immutable label-and-flag pair for a quality badge, compared by both fields so equal badges
 * behave as one key in sets and maps.
 */
package app.audio;

public final class QualityBadge {
    public final String text;
    public final boolean dimmed;

    public QualityBadge(String str, boolean dimmed) {
        this.text = str;
        this.dimmed = dimmed;
    }

    /**
     * Equal only to another QualityBadge whose text matches by equals and whose dimmed flag is the
     * same; text must be non-null, since equals is called on it.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof QualityBadge) {
                QualityBadge qualityBadge = (QualityBadge) obj;
                if (this.text.equals(qualityBadge.text) && this.dimmed == qualityBadge.dimmed) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the text hash times 31 with the flag hash, so badges that are equal always hash alike.
     */
    public final int hashCode() {
        return Boolean.hashCode(this.dimmed) + (this.text.hashCode() * 31);
    }

    public final String toString() {
        return "QualityBadge(text=" + this.text + ", dimmed=" + this.dimmed + ")";
    }
}
