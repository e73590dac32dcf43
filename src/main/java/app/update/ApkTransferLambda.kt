/*
 * Adapts a verified APK download into the response-handler shape the HTTP layer calls. On each
 * call it passes the call, response and manifest to the downloader. Progress events from the
 * downloader are re-emitted to the flow collector.
 */
package app.update

import app.manifest.AndroidReleaseManifest
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.Call
import okhttp3.Response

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
) : suspend (Call, Response, String) -> Unit {
    override suspend fun invoke(
        call: Call,
        response: Response,
        url: String,
    ) {
        // The result is written only when downloadVerified returns, so if it throws, the ref keeps
        // its earlier value. The url argument is not used.
        result.element = downloader.downloadVerified(call, response, manifest, sourceFile, targetFile) { event ->
            collector.emit(event)
        }
    }
}
