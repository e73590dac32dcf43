/*
 * Exposes its completion as a read-only Deferred: holders can await it but not complete it.
 */
package app.storage2

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal class ContinuationHolder(completion: CompletableDeferred<Unit>) : DirectoryAccess {
  internal val continuation: Deferred<Unit> = completion
}
