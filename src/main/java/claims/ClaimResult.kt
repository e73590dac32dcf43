/*
 * The answer to a claim for cache space (the cache manager's claimSpace, releaseClaim): Claiming
 * while the claim is still being decided, or what it came to.
 */
package claims

enum class ClaimResult {
    Claiming,
    Claimed,
    Refused,
}
