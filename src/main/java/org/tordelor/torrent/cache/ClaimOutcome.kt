/*
 * What a claim for more cache space came to (CacheLedger.claim): whether the space was claimed.
 */
package org.tordelor.torrent.cache

data class ClaimOutcome(val claimed: Boolean)
