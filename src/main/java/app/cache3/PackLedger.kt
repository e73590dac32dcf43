/*
 * Attestation records keyed by Long, plus a leftover piece set; EMPTY holds neither.
 */
package app.cache3

data class PackAttestation(val engineInstanceId: Long, val originOffset: Long, val length: Long)

data class PackLedger(
    val records: Map<Long, PackAttestation>,
    val leftover: Set<Int>,
) {
    companion object {
        val EMPTY = PackLedger(emptyMap(), emptySet())
    }
}
