/*
 * An IOException carrying the Completion of the cleanup that blocks the directory.
 */
package app.storage2

import app.tv.details.Completion
import java.io.IOException

internal class DirectoryBeingDeletedException(val completion: Completion) :
    IOException("torrent directory is being deleted")
