/*
 * Function over a piece number whose result depends on variant; every variant tests membership in
 * the same shared set.
 */
package org.tordelor.torrent.libtorrent;

import app.cache3.BucketKind;
import app.cache3.PiecePriorityChange;
import kotlin.jvm.functions.Function1;
import java.util.Set;

public final class SetMembershipPredicate implements Function1 {
    // Selects which of the shared set-based functions this instance evaluates.
    public final int variant;
    public final Set<Integer> $target;

    @Override
    public final Object invoke(final Object o) {
        Integer num = (Integer) o;
        boolean result;
        // Variants 0 and 1 return true when the set lacks the number. Variant 2 returns a
        // PiecePriorityChange that is Top for members and Default otherwise. Any other variant
        // returns plain membership; boolean results come back boxed.
        switch (this.variant) {
            case 0:
                result = !this.$target.contains(num);
                break;
            case 1:
                result = !this.$target.contains(num);
                break;
            case 2: {
                int piece = num;
                BucketKind kind = this.$target.contains(num) ? BucketKind.Top : BucketKind.Default;
                return new PiecePriorityChange(piece, kind);
            }
            default:
                result = this.$target.contains(num);
                break;
        }
        return result;
    }

    public SetMembershipPredicate(final int variant, final Set<Integer> set) {
        this.variant = variant;
        this.$target = set;
    }
}
