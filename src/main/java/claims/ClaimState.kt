/*
 * Where the stream session's claim for more cache space stands, as its release status reports it:
 * Claiming while a claim is in flight, otherwise what the last claim came to (claimStateOf).
 * ClaimStateSwitchMap maps its constants; CacheLimitPrompt shows them.
 */
package claims

enum class ClaimState {
    None,
    Claiming,
    Claimed,
    Refused,
    NoClosed,
}
