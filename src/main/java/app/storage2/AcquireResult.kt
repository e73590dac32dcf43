/*
 * What claiming a placement in the piece ledger (PlacementLedger.acquireLedger) came to:
 * Acquired, or refused because the torrent already holds one (AlreadyHeld) or the ledger has no
 * room left (Full). TicketCache treats anything but Acquired as an unconfirmed placement.
 */
package app.storage2

enum class AcquireResult {
    Acquired,
    AlreadyHeld,
    Full,
}
