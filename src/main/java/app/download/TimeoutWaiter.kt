/*
 * Lets callers wait for a TransferSession's outcome and discards the final state it returns.
 */
package app.download

class TimeoutWaiter(
    private val session: TransferSession,
) {

    /**
     * Suspends until the session is accepted or its remaining time has run out,
     * in which case the session is rejected.
     */
    suspend fun await() {
        session.awaitResult()
    }
}
