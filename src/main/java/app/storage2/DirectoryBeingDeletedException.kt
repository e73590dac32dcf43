/*
 * An IOException carrying the Completion of the cleanup that blocks the directory.
 */
package app.storage2

import kotlinx.coroutines.CompletableDeferred
import java.io.IOException

internal class DirectoryBeingDeletedException(val completion: CompletableDeferred<Unit>) :
    IOException("torrent directory is being deleted")
