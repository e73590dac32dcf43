/*
 * The byte ledger HybridWindowScheduler sizes its owner's window against, owners named by index:
 * how many owners are active, what each has reserved, consumed and may use (its budget), the
 * bytes it wants, its reservation, and the bytes still free. refresh re-reads the figures and
 * settle balances the owners' shares before free bytes are measured.
 */
package org.tordelor.torrent.libtorrent

interface LedgerHandle {
    fun activeOwnerCount(): Int

    fun reservedBytes(owner: Int): Long

    fun consumedBytes(owner: Int): Long

    fun budget(owner: Int): Long

    fun setBudget(owner: Int, budget: Long)

    fun setWanted(owner: Int, bytes: Long)

    fun usage(owner: Int): Usage?

    fun reservation(owner: Int): Reservation?

    /** Free bytes, or null when the ledger cannot tell. */
    fun freeBytes(): Long?

    fun refresh()

    fun settle()

    interface Usage {
        val consumed: Long
    }
}
