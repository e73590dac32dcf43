/*
 * Notes the piece indexes a stream session forgot; it starts empty.
 */
package app.player

class ForgetLedger {
    @Volatile var indexes: Set<Int> = emptySet()

    // A ledger is sound when every noted index is a real piece index.
    fun verify(): Boolean = indexes.all { it >= 0 }
}
