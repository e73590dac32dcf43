/*
 * The claim state a release pass reports for its last claim outcome: none asked, claimed, or
 * refused.
 */
package claims

import org.tordelor.torrent.cache.ClaimOutcome

fun claimStateOf(outcome: ClaimOutcome?): ClaimState = when {
    outcome == null -> ClaimState.None
    outcome.claimed -> ClaimState.Claimed
    else -> ClaimState.Refused
}
