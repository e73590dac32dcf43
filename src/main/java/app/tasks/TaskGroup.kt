/*
 * Holds the job of a group of background work that runs one job at a time. SuspendTask kind 0
 * takes the stored job out of jobRef, launches the next worker (which deals with the job it was
 * handed) and stores the new job back only when nothing else was stored meanwhile.
 * app.content3.SuspendCall runs it for its default kind.
 */
package app.tasks

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job

class TaskGroup {
    val jobRef = AtomicReference<Job?>(null)
}
