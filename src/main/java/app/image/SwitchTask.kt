/*
 * Runs one of many small jobs chosen by an integer kind. invoke casts payload to the type that
 * kind expects and returns the derived value, or Unit for branches that only change state. Kind 5
 * is the heavy path: it reads the image bounds, reads EXIF orientation, picks a bitmap config,
 * computes a power-of-two sample size plus a density-based scale, decodes, then mirrors or rotates
 * into a new bitmap. Other kinds size a cache limiter, raise an update prompt or start an update
 * check, measure cache directories, collect cached releases per torrent key, or resolve a segments
 * folder.
 */
package app.image

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import androidx.exifinterface.media.ExifInterface
import androidx.media3.exoplayer.ExoPlayer
import app.about.createSerialDescriptor
import app.about.roundToIntSafe
import app.anime.WatchProgress
import app.cache2.Bytes as BudgetMeasure
import cache.CacheStore
import app.cache2.Failed as FailedMeasure
import app.cache.MeasureFilter
import app.cache2.StorageSpaceCalculator
import app.cache2.TorrentCacheKey
import app.capability.CapabilityHolder
import app.descriptor.DescriptorUtils
import app.filter.NameFilter
import app.holder.GenericHolder
import app.http.StateWrapper
import app.image.decode.DecodeRequest
import app.image.decode.DecodeResult
import app.image.decode.ImagePaint
import app.image.decode.Orientation
import app.image.decode.StreamHolder
import app.image.request.Keys
import app.image.request.SizeKeys
import app.image.size.ImageSize
import app.image.size.Precision
import app.io.SourceHolder
import app.keys.CacheKeys
import app.loader.SizeArgs
import app.player.FlagState
import app.preparation.FormatProber
import app.preparation.SelectorProvider
import app.preparation.SourceSelector2
import app.preparation.StateHolder
import app.storage2.ReleaseStore
import app.network.CallFactoryNetworkClient
import app.scroll.ScrollHolder
import app.raldenor.BuiltDescriptor
import app.raldenor.OpenKind
import app.raldenor.PolymorphicDescriptor
import app.serialization.EmptySerializers
import app.serialization.SerializerArgs
import app.state.Defaults
import app.state.StateFactory
import app.torrent.LoadRequestKind
import app.torrent2.TorrentSession
import app.tv.details.singletonListOf
import kotlinx.serialization.descriptors.SerialDescriptor
import okio.buffer
import org.tordelor.torrent.libtorrent.PieceState
import org.tordelor.torrent.libtorrent.ReceiptStore
import org.tordelor.torrent.libtorrent.Sizes
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlin.jvm.internal.Ref

/**
 * Each kind reads payload as one fixed type, so a mismatched pair fails with ClassCastException
 * inside invoke. Kinds outside 0–25 fall to the last branch, which expects a File.
 */
class SwitchTask(@JvmField val kind: Int, @JvmField val payload: Any?) : Function0<Any?> {

    /**
     * Always builds kind 20, which probes the session; the prober argument is not stored.
     */
    constructor(prober: FormatProber, session: TorrentSession) : this(20, session)

    override fun invoke(): Any? {
        when (kind) {
            0 ->
            return singletonListOf(payload as Pair<*, *>)
            1 -> {
                val sizeArgs = payload as SizeArgs
                val maxSizePercent = 0.2

                val appContext = sizeArgs.context as Context
                val cacheBuilder = GenericHolder(14, false)
                var maxSizePercent2 = maxSizePercent
                // The default share of 0.2 becomes 0.15 only on devices reporting low RAM. Any
                // exception from the service lookup, including the !! on a null service, keeps
                // 0.2.
                try {
                    val systemService = appContext.getSystemService(ActivityManager::class.java)!!

                    if (systemService.isLowRamDevice) {
                        maxSizePercent2 = 0.15
                    }
                } catch (ignored: Exception) {
                }
                cacheBuilder.setMaxSizePercent(maxSizePercent2, appContext)
                return cacheBuilder.createSizeLimiter()
            }

            2 ->
            return (payload as Array<*>).iterator()
            3 ->
            return (payload as Iterable<*>).iterator()
            5 -> {
                val decodeRequest = payload as DecodeRequest
                val filterOption = BitmapFactory.Options()
                val configRequest = decodeRequest.options
                val imageSource = decodeRequest.imageSource.source()

                // sourceHolder.error is checked after every pass over the stream and rethrown, so
                // a read failure surfaces as that exception rather than as a null bitmap or
                // missing bounds.
                val sourceHolder = SourceHolder(imageSource)
                val bufferedSource = sourceHolder.buffer()
                // The first pass fills only outWidth, outHeight, outMimeType and outConfig. peek()
                // leaves the buffered bytes unconsumed, so the EXIF read and the full decode can
                // read the same data again.
                filterOption.inJustDecodeBounds = true
                BitmapFactory.decodeStream(
                    bufferedSource.peek().inputStream(),
                    null,
                    filterOption,
                )
                val exc = sourceHolder.error
                if (exc != null) {
                    throw exc
                }
                // This must be cleared before the real decode, which reuses the same options
                // object.
                filterOption.inJustDecodeBounds = false
                val str = filterOption.outMimeType

                val orientation: Orientation
                // With policy kind 0, EXIF is read only for JPEG, WebP, HEIC and HEIF; any other
                // policy kind reads it for every image, whatever outMimeType reports.
                if (when (decodeRequest.orientationPolicy.kind) {
                        0 -> str != null && (str == "image/jpeg" || str == "image/webp" || str == "image/heic" || str == "image/heif")

                        else -> true
                    }
                ) {
                    val sourceStream = StreamHolder(bufferedSource.peek().inputStream())
                    val exifInterface = ExifInterface(sourceStream)
                    // Orientation values 2, 4, 5 and 7 are the mirrored ones.
                    val orientationTag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    val isFlipped = orientationTag == 2 || orientationTag == 7 || orientationTag == 4 || orientationTag == 5
                    // Worked cases: tag 6 gives 90° unflipped, 7 gives 90° flipped, 3 gives 180°,
                    // 5 gives 270° flipped; a missing tag defaults to normal and gives 0°
                    // unflipped.
                    val rotationDegrees = when (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                        3, 4 -> 180
                        5, 8 -> 270
                        6, 7 -> 90
                        else -> 0
                    }
                    orientation = Orientation(rotationDegrees, isFlipped)
                } else {
                    orientation = Orientation.NONE
                }

                val rotation = orientation.rotationDegrees
                val flipped = orientation.isFlipped
                val exc2 = sourceHolder.error
                if (exc2 != null) {
                    throw exc2
                }
                filterOption.inMutable = false
                val param = Keys.colorSpace
                val colorSpace = Settings.extra(configRequest, param) as ColorSpace?
                val context = configRequest.context
                if (colorSpace != null) {
                    filterOption.inPreferredColorSpace = Settings.extra(configRequest, param) as ColorSpace
                }
                filterOption.inPremultiplied = Settings.extra(configRequest, Keys.premultiplied) as Boolean
                val bitmapConfig = Settings.extra(configRequest, Keys.config) as Bitmap.Config?
                val bitmapConfig2 = if ((flipped || rotation > 0) && (bitmapConfig == null || bitmapConfig == Bitmap.Config.HARDWARE)) {
                    Bitmap.Config.ARGB_8888
                } else {
                    bitmapConfig
                }
                // RGB_565 replaces ARGB_8888 only when the request asks for it and the source is
                // JPEG, a format without alpha, so no transparency is lost.
                val bitmapConfig3 = if ((Settings.extra(configRequest, Keys.rgb565) as Boolean) && bitmapConfig2 == Bitmap.Config.ARGB_8888 && filterOption.outMimeType == "image/jpeg") {
                    Bitmap.Config.RGB_565
                } else {
                    bitmapConfig2
                }

                // An image whose bounds pass reported RGBA_F16 keeps that wide format, except when
                // HARDWARE was chosen.
                filterOption.inPreferredConfig = if (filterOption.outConfig == Bitmap.Config.RGBA_F16 && bitmapConfig3 != Bitmap.Config.HARDWARE) {
                    Bitmap.Config.RGBA_F16
                } else {
                    bitmapConfig3
                }

                // srcHeight starts as outWidth. For 90° or 270° it stays there and outHeight
                // becomes the width, so the target is matched against the image as it will be
                // shown. Example: 4000×3000 rotated 90° is sized as 3000×4000.
                var srcHeight = filterOption.outWidth
                val outHeight = filterOption.outHeight
                // If bounds decoding produced no positive size, sizing is skipped and the full
                // decode runs at sample 1 without density scaling.
                if (srcHeight > 0 && outHeight > 0) {
                    val srcWidth = if (rotation == 90 || rotation == 270) outHeight else srcHeight
                    if (rotation != 90 && rotation != 270) {
                        srcHeight = outHeight
                    }

                    val scaleMode = configRequest.scale
                    // Destination size packed as width in the high 32 bits and height in the low 32 bits.
                    val packedSize = Sizes.destinationSize(
                        srcWidth,
                        srcHeight,
                        configRequest.size,
                        scaleMode,
                        Settings.extra(configRequest, SizeKeys.maxSize) as ImageSize,
                    )
                    // The long is unpacked as the comment above describes; both halves are read as
                    // signed 32-bit ints.
                    val dstWidth = (packedSize shr 32).toInt()
                    val dstHeight = (packedSize and 0xffffffffL).toInt()
                    // highestOneBit rounds each ratio down to a power of two, which BitmapFactory
                    // honours exactly. Example: 4000/1000 = 4 gives 4, 3000/800 = 3 gives 2, and
                    // 500/1000 = 0 gives 0.
                    val widthSample = Integer.highestOneBit(srcWidth / dstWidth)
                    val heightSample = Integer.highestOneBit(srcHeight / dstHeight)
                    // Ordinal 0 takes the smaller sample, so neither side falls below the target.
                    // Ordinal 1 takes the larger, so the whole image fits inside it.
                    var sampleSize = when (scaleMode.ordinal) {
                        0 -> Math.min(widthSample, heightSample)
                        1 -> Math.max(widthSample, heightSample)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // A zero sample, which appears when the target is larger than the source, is
                    // clamped to 1, meaning no subsampling.
                    if (sampleSize < 1) {
                        sampleSize = 1
                    }

                    filterOption.inSampleSize = sampleSize
                    val sampled = sampleSize.toDouble()
                    // The remaining scale is measured against the already-sampled size. Example:
                    // source 4000×3000, target 1000×700, sample 4 gives 1000/1000 = 1.0 and
                    // 700/750 ≈ 0.933. Ordinal 0 takes the max, 1.0, so no extra scaling is
                    // applied.
                    val widthScale = dstWidth / (srcWidth / sampled)
                    val heightScale = dstHeight / (srcHeight / sampled)
                    var scale = when (scaleMode.ordinal) {
                        0 -> Math.max(widthScale, heightScale)
                        1 -> Math.min(widthScale, heightScale)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // With INEXACT precision the image is never enlarged beyond the sampled
                    // bitmap; only downscaling is kept.
                    if (configRequest.precision == Precision.INEXACT && scale > 1.0) {
                        scale = 1.0
                    }
                    val unscaled = scale == 1.0
                    filterOption.inScaled = !unscaled
                    // BitmapFactory scales by inTargetDensity/inDensity. Pinning one side to
                    // Int.MAX_VALUE gives the finest ratio. Example: scale 0.5 sets inDensity to
                    // MAX and inTargetDensity to about MAX/2.
                    if (!unscaled) {
                        if (scale > 1.0) {
                            filterOption.inDensity = roundToIntSafe(Int.MAX_VALUE / scale)
                            filterOption.inTargetDensity = Int.MAX_VALUE
                        } else {
                            filterOption.inDensity = Int.MAX_VALUE
                            filterOption.inTargetDensity = roundToIntSafe(Int.MAX_VALUE * scale)
                        }
                    }
                } else {
                    filterOption.inSampleSize = 1
                    filterOption.inScaled = false
                }

                // use closes the buffered source after this full decode, which consumes the bytes
                // that the earlier peeks left in place.
                var bitmap: Bitmap? = bufferedSource.use {
                    BitmapFactory.decodeStream(
                        it.inputStream(),
                        null,
                        filterOption,
                    )
                }
                val exc3 = sourceHolder.error
                if (exc3 != null) {
                    throw exc3
                }
                if (bitmap == null) {
                    throw IllegalStateException("BitmapFactory returned a null bitmap. Often this means BitmapFactory could not decode the image data read from the image source (e.g. network, disk, or memory) as it's not encoded as a valid image format.")
                }
                // Giving the bitmap the display density means the BitmapDrawable built below does
                // not scale it again for the screen.
                bitmap.density = context.resources.displayMetrics.densityDpi
                if (flipped || rotation > 0) {
                    // The bitmap is mirrored first and then rotated, both about its centre. The
                    // mapped bounds are then shifted back to the origin. Example: a 200×100 bitmap
                    // rotated 90° maps to left 50, top −50, so it is translated by (−50, 50).
                    val matrix = Matrix()
                    val width2 = bitmap.width / 2.0f
                    val height2 = bitmap.height / 2.0f
                    if (flipped) {
                        matrix.postScale(-1.0f, 1.0f, width2, height2)
                    }
                    if (rotation > 0) {
                        matrix.postRotate(rotation.toFloat(), width2, height2)
                    }

                    val width = bitmap.width
                    val f = width.toFloat()
                    val height = bitmap.height.toFloat()
                    val rectF = RectF(0.0f, 0.0f, f, height)
                    matrix.mapRect(rectF)
                    if (!(rectF.left == 0.0f && rectF.top == 0.0f)) {
                        matrix.postTranslate(-rectF.left, -rectF.top)
                    }

                    // For 90° and 270° the new bitmap swaps width and height. A null config falls
                    // back to ARGB_8888.
                    val transformed = if (rotation == 90 || rotation == 270) {
                        val height3 = bitmap.height
                        val width4 = bitmap.width
                        val config2 = bitmap.config ?: Bitmap.Config.ARGB_8888
                        Bitmap.createBitmap(height3, width4, config2)
                    } else {
                        val width5 = bitmap.width
                        val height5 = bitmap.height
                        val config1 = bitmap.config ?: Bitmap.Config.ARGB_8888
                        Bitmap.createBitmap(width5, height5, config1)
                    }

                    val c2 = Canvas(transformed)
                    c2.drawBitmap(bitmap, matrix, ImagePaint.paint)
                    // The decoded bitmap is recycled once it has been drawn, and only the
                    // transformed copy goes on into the result.
                    bitmap.recycle()
                    bitmap = transformed
                }

                val resources = context.resources
                // The second value is true when subsampling or density scaling changed the pixel
                // size from the source.
                return DecodeResult(Settings.asImage(BitmapDrawable(resources, bitmap)), filterOption.inSampleSize > 1 || filterOption.inScaled)
            }

            6 -> {
                return StateFactory.create(payload as List<*>, Defaults.policy)
            }

            7 -> {
                val flagState = payload as FlagState
                // Disables the flag, then raises count by one through separate get and set calls.
                flagState.setEnabled(false)
                val count = flagState.count
                count.set(count.get() + 1)

                return Unit
            }

            8 -> {
                return (payload as WatchProgress).title
            }

            9 -> {
                val time = (payload as ExoPlayer).currentPosition
                return time
            }

            11 -> {
                // Returns half the scroll offset, negated and boxed. Example: offset 40 gives
                // −20.0f.
                return java.lang.Float.valueOf(-((payload as ScrollHolder).scrollState.offset() * 0.5f))
            }

            12 -> {
                val serializerArgs = payload as SerializerArgs

                // Builds an open-kind descriptor under the fixed polymorphic name with no type
                // parameters. Its elements come from EmptySerializers, and the result is wrapped
                // together with the args' context.
                return PolymorphicDescriptor(
                    createSerialDescriptor(
                        "kotlinx.serialization.Polymorphic",
                        OpenKind,
                        arrayOf<SerialDescriptor>(),
                    ) {
                        EmptySerializers.describe(serializerArgs)
                    },
                    serializerArgs.context,
                )
            }

            13 -> {
                return (payload as ProviderHolder).loader.state.value
            }

            14 -> {
                val serialDescriptor = payload as BuiltDescriptor
                // The hash covers the descriptor together with its element count.
                return DescriptorUtils.hashOf(serialDescriptor, serialDescriptor.elementCount)
            }

            15 -> {
                val pieceState = payload as PieceState
                // True only while the piece state is not stopped, the engine throttle is inactive
                // and the measured read rate is positive.
                return (!pieceState.stopped && !pieceState.session.engine.throttle.isActive() && pieceState.readRate() > 0L) || false
            }

            16 -> {
                val map = payload as Map<String, CacheStore>
                val measured = map.mapValues { (_, store) ->
                    val root = store.root
                    try {
                        // A root that is a symbolic link is reported as a failure and is not
                        // followed. A missing root counts as empty, with total 0.
                        if (Files.isSymbolicLink(root.toPath())) {
                            return@mapValues FailedMeasure("\u043a\u043e\u0440\u0435\u043d\u044c \u2014 \u0441\u0441\u044b\u043b\u043a\u0430: " + root.path)
                        }
                        if (!root.exists()) {
                            return@mapValues BudgetMeasure(0L, emptyMap())
                        }
                        // Only real subdirectories are measured; symbolic links are skipped.
                        val subdirs = root.listFiles()?.filter { it.isDirectory && !Files.isSymbolicLink(it.toPath()) }
                        // listFiles returns null when the directory cannot be listed, and that
                        // becomes a failure for this root.
                        if (subdirs == null) {
                            return@mapValues FailedMeasure("\u043a\u043e\u0440\u0435\u043d\u044c \u043d\u0435 \u0447\u0438\u0442\u0430\u0435\u0442\u0441\u044f: " + root.path)
                        }
                        // Each subdirectory is measured by its store's calculator and keyed by its
                        // name; the root's total is the sum of those sizes.
                        val sizes = subdirs.associateBy({ it.name }, { store.calculator.measure(it.path, MeasureFilter(1, 0)) })
                        BudgetMeasure(sizes.values.sum(), sizes)
                    } catch (e: Exception) {
                        // Any exception thrown while measuring becomes a failure holding the
                        // exception's class name and message, so one bad root does not throw out
                        // of mapValues.
                        FailedMeasure(e.javaClass.simpleName + ": " + e.message)
                    }
                }

                // The first failing root fails the whole result; otherwise sizes are merged under joined keys.
                val combined = LinkedHashMap<String, Long>()
                // mapValues keeps the input map's iteration order, so "first" follows the order of
                // map. Example: roots a and b, each with subdirectory x, yield keys join(a,x) and
                // join(b,x).
                for ((rootKey, result) in measured) {
                    when (result) {
                        is FailedMeasure -> return result
                        is BudgetMeasure -> {
                            for ((name, size) in result.byTorrent) {
                                combined[CacheKeys.join(rootKey, name)] = size
                            }
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                return BudgetMeasure(combined.values.sum(), combined)
            }

            17 -> {
                val receiptStore = payload as ReceiptStore
                // The store is marked closed before the window's readable value is returned.
                receiptStore.closed = true
                return receiptStore.source.window.readable
            }

            18 -> {
                val stateWrapper = payload as StateWrapper
                return CallFactoryNetworkClient(stateWrapper)
            }

            19 -> {
                // A key produces an entry only when its state exists, holds a directory, the key
                // has a media identity and the release lookup finds at least one release. Every
                // other key is skipped.
                val torrentSegmentStore = (payload as StorageSpaceCalculator).segmentStore
                val cacheKeys = torrentSegmentStore.keys()
                val pairs = ArrayList<Pair<TorrentCacheKey, Collection<*>>>()
                for (torrentCacheKey in cacheKeys) {
                    val segmentStorageState = torrentSegmentStore.stateOf(torrentCacheKey)

                    var entry: Pair<TorrentCacheKey, Collection<*>>?
                    if (segmentStorageState != null) {
                        val segmentDir = segmentStorageState.second as File?
                        if (segmentDir != null) {

                            val mediaIdentity = torrentCacheKey.mediaIdentity()

                            if (mediaIdentity != null) {
                                val releases = ReleaseStore(
                                    segmentDir,
                                    NameFilter(27),
                                ).findReleases(
                                    mediaIdentity,
                                )
                                entry = Pair(torrentCacheKey, releases)
                                if (releases.isEmpty()) {
                                    entry = null
                                }
                            } else {
                                entry = null
                            }
                        } else {
                            entry = null
                        }
                    } else {
                        entry = null
                    }
                    if (entry != null) {
                        pairs.add(entry)
                    }
                }

                return pairs.toMap()
            }

            20 -> {
                val torrentSession = (payload as TorrentSession)
                // Always probes with the flag set to true.
                return FormatProber.probe(torrentSession, true)
            }

            21 -> {
                val stateHolder = payload as StateHolder?
                return if (stateHolder != null && stateHolder.activeSource == null) LoadRequestKind.Preparation else LoadRequestKind.Playback
            }

            22 -> {
                return (payload as SourceSelector2).callbackFlag.invoke() as Boolean
            }

            23 -> {
                return (payload as SelectorProvider).lazyTimer.invoke() as Boolean
            }

            24 -> {
                // Unwraps the shared reference; a null or differently typed element throws here.
                return (payload as Ref.ObjectRef<*>).element as TorrentSession
            }

            25 -> {
                return payload
            }

            else -> {
                // Resolves a fixed segments folder beside the given file, inside its absolute
                // parent after canonicalisation. Example: a/b/data gives a/b/torrents-segments-v1.
                // A file without a parent, or an IOException while canonicalising, returns null.
                val holder = payload as File
                try {
                    val parentFile = holder.absoluteFile.parentFile
                    if (parentFile != null) {
                        val canonicalFile = parentFile.canonicalFile
                        if (canonicalFile != null) {
                            return File(canonicalFile, "torrents-segments-v1")
                        }
                    }
                } catch (e: IOException) {
                }
                return null
            }
        }
    }
}
