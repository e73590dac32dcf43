/*
 * Builds the media source used to play a torrent session. createSource chains extractor, codec and
 * request steps, and creates a PreloadRegistry that calls back into the session for its buffer
 * quota, queue and byte-budget values. It wraps the session's local uri in a MediaHolder, then
 * picks the source type from session.isMemoryBacked(): memory-backed sessions get a
 * ProgressiveSource with an error flow, wrapped in a ClientMediaSource that shares the same
 * registry; other sessions get a bare ProgressiveSource.
 */
package app.tvdetails

import android.net.Uri
import app.codec.CodecAction
import app.collect.FixedList
import app.extract.ExtractorAction
import app.factory.FactoryAction
import app.format.ClippingBuilder
import app.format.ClippingSpec
import app.format.LiveSpec
import app.format.LiveSpecBuilder
import app.format.MediaHolder
import app.format.MediaInfo
import app.format.PlaybackState
import app.format.RequestSpec
import app.guard.ReferenceGuard
import app.mediasource.MediaSourceBase
import app.mediasource.ProgressiveSource
import app.player.PlaybackRequest2
import app.player.SourceFactory
import app.preload.ClientMediaSource
import app.preload.LoadErrorPolicy
import app.preload.PreloadRegistry
import app.protect.ProtectionPolicy
import app.request.RequestAction
import app.supply.SupplierAction
import app.thread.ThreadAction
import app.torrent2.TorrentSession

class SessionPlayerFactory(
    private val session: TorrentSession,
    private val lowLatency: Boolean,
    private val viewModel: TvDetailsViewModel
) : SourceFactory {
    /**
     * The request argument is not read, so the result depends only on the session, the lowLatency
     * flag and the view model's fetchData.
     */
    override fun createSource(request: PlaybackRequest2): MediaSourceBase {
        val deviceCodecs = viewModel.fetchData
        val extractorBase = ExtractorAction(21)
        val lowLatencyFlag = if (lowLatency) 1 else 0
        val codecStep = CodecAction(lowLatencyFlag, 9, extractorBase)
        val extractorStep = ExtractorAction(9, codecStep)
        val extractorsFactory = RequestAction(extractorStep, deviceCodecs)
        // These are bound method references, so each call the registry makes goes through to the
        // session's current values rather than a snapshot taken here.
        val preloadRegistry = PreloadRegistry(
            session::createPlayerBufferQuota,
            session::onPlayerQueues,
            session::memoryPlaybackBudgetBytes,
            session::playerBufferCeilingBytes
        )
        if (ReferenceGuard.isEnabled()) {
            ReferenceGuard.inspect(session)
        }
        val dataSourceFactory = ClippingBuilder()
        val audioFmt = FixedList.EMPTY
        val metadata = LiveSpecBuilder()
        val mimeType = RequestSpec.EMPTY

        // If name2 is null, both localUri and mediaSource stay null and the media item is built
        // without a playback state.
        val localUri = session.name2?.let { Uri.parse(it) }
        val mediaSource = localUri?.let { PlaybackState(it, audioFmt, preloadRegistry) }

        val mediaItem = MediaHolder(
            "",
            ClippingSpec(dataSourceFactory),
            mediaSource,
            LiveSpec(metadata),
            MediaInfo.EMPTY,
            mimeType
        )

        val downloadFactoryFactory = RequestAction(session, preloadRegistry)
        val targetBuffer = FactoryAction(18, extractorsFactory)
        val createPolicy = LoadErrorPolicy
        val targetChunkLength = session.isMemoryBacked()
        val provider = ProtectionPolicy.NONE
        val localConfig = mediaItem.playbackState

        // Both branches apply !! to mediaSource and localConfig, so a session whose name2 is null
        // throws a NullPointerException here. The branches differ only in the error flow and the
        // ClientMediaSource wrapper.
        val resultSource: MediaSourceBase = if (targetChunkLength) {
            val errorFlow1 = FactoryAction(21, preloadRegistry)
            val errorFlow2 = ThreadAction(5)
            val errorFlow = SupplierAction(errorFlow1, 11, errorFlow2)
            // The source can only be built from a local uri.
            mediaSource!!
            localConfig!!
            ClientMediaSource(
                ProgressiveSource(mediaItem, downloadFactoryFactory, targetBuffer, provider, createPolicy, 0x10000, errorFlow),
                preloadRegistry
            )
        } else {
            mediaSource!!
            localConfig!!
            ProgressiveSource(mediaItem, downloadFactoryFactory, targetBuffer, provider, createPolicy, 0x10000, null)
        }
        return resultSource
    }
}
