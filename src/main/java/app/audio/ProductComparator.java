/*
 * Orders HlsRung entries by pixel area, largest first, by comparing the second rung's area against
 * the first's.
 */
package app.audio;

import java.util.Comparator;

public final class ProductComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o2) {
        HlsRung first = (HlsRung) o;
        HlsRung second = (HlsRung) o2;
        // Widening to long before multiplying keeps the product of two large int dimensions from
        // overflowing.
        Long secondArea = ((long) second.width) * ((long) second.height);
        return kotlin.comparisons.ComparisonsKt.compareValues(secondArea, ((long) first.width) * ((long) first.height));
    }
}
