/*
 * What the pack ledger holds after a record transaction: a record per file index with its
 * sequence. EMPTY stands in when the transaction gave nothing.
 */
package model

data class LedgerSnapshot(val records: Map<Int, Record>) {
    data class Record(val sequence: Long)

    companion object {
        val EMPTY = LedgerSnapshot(emptyMap())
    }
}
