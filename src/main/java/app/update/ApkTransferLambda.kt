/*
 * Adapts a verified APK download into the response-handler shape the HTTP layer calls. On each
 * call it passes the response, body and manifest to the downloader. Progress events from the
 * downloader are re-emitted to the flow collector.
 */
package app.update

import app.manifest.AndroidReleaseManifest
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.Call as ResponseHandle
import okhttp3.Response as ResponseBody

/**
 * Hands a fetched APK body to [downloader], forwards its events to [collector]
 * and stores the downloader's result in [result].
 */
internal class ApkTransferLambda(
    private val result: Ref.ObjectRef<Boolean?>,
    private val downloader: VerifiedDownloader,
    private val manifest: AndroidReleaseManifest,
    private val sourceFile: File,
    private val targetFile: File,
    private val collector: FlowCollector<UpdateStatusEvent>,
) : suspend (ResponseHandle, ResponseBody, String) -> Unit {
    override suspend fun invoke(
        response: ResponseHandle,
        body: ResponseBody,
        disposition: String,
    ) {
        // The result is written only when downloadVerified returns, so if it throws, the ref keeps
        // its earlier value. The disposition argument is not used.
        result.element = downloader.downloadVerified(response, body, manifest, sourceFile, targetFile) { event ->
            collector.emit(event)
        }
    }
}
