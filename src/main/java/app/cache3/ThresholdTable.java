/*
 * Static table of size thresholds in bytes, with lookups that keep the sizes below a bound and
 * pick the first kept size above a maximum.
 */
package app.cache3;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public abstract class ThresholdTable {
    // Size steps from 4 GiB up to 1 TiB, doubling each step.
    static {
        // Each int n from the iterator becomes 2 to the n gibibytes; for example, n = 3 gives 8 ×
        // 1073741824 = 8589934592.
        IntProgression range = new IntRange(2, 10);
        ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
        IntIterator iterator = range.iterator();
        while (iterator.hasNext()) {
            int nextInt = iterator.nextInt();
            destination.add(Long.valueOf((1L << nextInt) * 1073741824L));
        }
        sizes = destination;
    }

    public static final ArrayList sizes;

    public static RaiseTarget findRaiseTarget(Long maxBytes, Long beforeBytes) {
        Object found = null;
        // Both bounds are required: if either is null, the result is null rather than a
        // RaiseTarget. Otherwise the method takes the first kept size, in list order, above
        // maxBytes. Example: maxBytes 5 GiB and beforeBytes 20 GiB keep 4, 8 and 16 GiB, and 8 GiB
        // is picked. If no kept size exceeds maxBytes, the RaiseTarget wraps null.
        if (maxBytes != null && beforeBytes != null) {
            Iterator iterator = sizesBelow(beforeBytes).iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                if (((Number) element).longValue() > maxBytes) {
                    found = element;
                    break;
                }
            }
            return new RaiseTarget((Long) found);
        }
        return null;
    }

    public static List sizesBelow(Long bytes) {
        // A null bound returns v_2.h without scanning the table.
        if (bytes == null) {
            return CollectionsKt.emptyList();
        }

        ArrayList arrayList = new ArrayList();
        Iterator iterator = sizes.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            // The comparison is strict, so a size equal to bytes is left out.
            if (((Number) element).longValue() < bytes) {
                arrayList.add(element);
            }
        }

        return arrayList;
    }
}
