/*
 * Update function for a QuotaPermit slot that replaces the current permit with a fixed candidate
 * unless the current one wins on version and then on debt.
 */
package org.tordelor.torrent.libtorrent;

import java.util.function.UnaryOperator;

public final class NewestTorrentOperator implements UnaryOperator {
    public final Permit fallback;

    public NewestTorrentOperator(Permit fallback) {
        this.fallback = fallback;
    }

    // Keeps the current permit only if it has a newer version, or the same version and a larger debt.
    @Override
    public final Object apply(Object value) {
        Permit current = (Permit) value;
        Permit candidate = this.fallback;

        // A null current always yields the candidate. Example: a candidate with version 5 and debt
        // 100 against a current with version 5 and debt 200 keeps the current; with equal debts
        // the candidate replaces it.
        if (current != null) {
            long version = candidate.getVersion();
            long currentVersion = current.getVersion();
            if (version <= currentVersion && (version != currentVersion || candidate.getDebtBytes() < current.getDebtBytes())) {
                return current;
            }
        }

        return candidate;
    }
}
