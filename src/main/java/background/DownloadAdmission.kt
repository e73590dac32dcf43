/*
 * A background download that DownloadGate has let in: the job of its scope and the callback that
 * stops the service for that scope once it is closed. TorrentDownloadService adds one to the
 * gate's pending set under the gate lock while the generation is still current, and removes it
 * when the job completes, so the set holds exactly the downloads running now.
 */
package background

import kotlinx.coroutines.Job

class DownloadAdmission(
    val job: Job,
    val onClosed: () -> Unit,
)
