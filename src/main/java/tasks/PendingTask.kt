/*
 * A task registered in the file cache's pendingTasks for one file; only its identity matters there,
 * so a newer task for the same file is told from this one.
 */
package tasks

import java.io.File

class PendingTask(val file: File)
