/*
 * Bundles many unrelated one-argument callbacks into one class. The constructor's variant picks
 * the branch, and each branch casts its argument to the type it expects, so a wrong argument
 * throws ClassCastException. Branches configure lazy list and grid scopes and navigation builders,
 * and pick fields out of JSON objects. Others trim and test text lines, parse HLS variant lines
 * into HlsRung and read display fields from TorrentCandidate. Branches that only act on a scope
 * return Unit.
 */
package app.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import app.downloads.LambdaPair
import app.filegrid.DefaultStyles
import app.audio.HlsRung
import app.audio.HlsVariantParser
import app.navigation.AppRoute
import app.screens.formatByteSize
import app.anime.TorrentCandidate
import kotlinx.serialization.json.JsonObject
import l.e0

internal class HomeLambdaFactory(private val variant: Int) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        when (variant) {
            // Variants 0 to 6 differ only in the ThemeTokens value passed to LazyListScope.F with
            // the list scope.
            0 -> {
                val scope = p0 as LazyListScope
                LazyListScope.F(scope, ThemeTokens.TextBody)
                return Unit
            }
            1 -> {
                val scope = p0 as LazyListScope
                LazyListScope.F(scope, ThemeTokens.SpacingSmall)
                return Unit
            }
            2 -> {
                val scope = p0 as LazyListScope
                LazyListScope.F(scope, ThemeTokens.ShapeSmall)
                return Unit
            }
            3 -> {
                val scope = p0 as LazyListScope
                LazyListScope.F(scope, ThemeTokens.ShapeLarge)
                return Unit
            }
            4 -> {
                val scope = p0 as LazyListScope
                LazyListScope.F(scope, ThemeTokens.ColorSecondary)
                return Unit
            }
            5 -> {
                val scope = p0 as LazyListScope
                LazyListScope.F(scope, ThemeTokens.ColorError)
                return Unit
            }
            6 -> {
                val scope = p0 as LazyListScope
                LazyListScope.F(scope, ThemeTokens.SpacingLarge)
                return Unit
            }
            // Ignores its argument and builds its result from the fixed values 800 and 600, which
            // share one easing.
            7 -> {
                val easing = m.y_2.a
                return m1.d_2.d0(e0.a(m.d_2.o(800, 2, easing), 2), e0.b(m.d_2.o(600, 2, easing), 2))
            }
            // Variants 8 and 10 return the object unchanged. Variants 9 and 11 return its content
            // element, or null when that key is absent, since JsonObject lookups return null for
            // missing keys.
            8 -> {
                return p0 as JsonObject
            }
            9 -> {
                return (p0 as JsonObject)["content"]
            }
            10 -> {
                return p0 as JsonObject
            }
            11 -> {
                return (p0 as JsonObject)["content"]
            }
            // Variants 12 and 25 work the same way on a grid scope, each with its own style value.
            12 -> {
                val scope = p0 as LazyGridScope
                LazyGridScope.F(scope, LambdaPair.gridContent)
                return Unit
            }
            13 -> {
                return nd.StyledText(p0 as String)
            }
            // Optional string argument that may be null and defaults to null.
            14 -> {
                val scope = p0 as NavArgumentBuilder
                scope.type = NavType.StringType
                scope.nullable = true
                scope.defaultValue = null
                return Unit
            }
            // No default is set, so this argument must be supplied.
            15 -> {
                val scope = p0 as NavArgumentBuilder
                scope.type = NavType.StringType
                return Unit
            }
            16 -> {
                val scope = p0 as NavArgumentBuilder
                // IntType cannot be nullable, so a missing value reads as the default -1.
                scope.type = NavType.IntType
                scope.defaultValue = -1
                return Unit
            }
            17 -> {
                val scope = p0 as NavArgumentBuilder
                scope.type = NavType.StringType
                scope.defaultValue = ""
                return Unit
            }
            18 -> {
                val scope = p0 as NavOptionsBuilder
                // A blank home route throws before any option is set, so the builder is never left
                // half configured.
                val route = AppRoute.HOME.route
                if (route.isBlank()) {
                    throw IllegalArgumentException("Cannot pop up to an empty route")
                }
                scope.e = route
                scope.d = -1
                scope.f = true
                scope.b = true
                scope.c = true
                return Unit
            }
            19 -> {
                val item = p0 as String
                return item.trim()
            }
            20 -> {
                // Case-sensitive, and applied to the line as given, so leading spaces make it fail
                // unless the line was trimmed first.
                val item = p0 as String
                return item.startsWith("#EXT-X-STREAM-INF:")
            }
            21 -> {
                val line = p0 as String
                // Everything after the first colon is the attribute list. A line with no colon is
                // used whole.
                val attributes = line.substringAfter(':', line)
                // The line yields null if the resolution match is missing or either group is not a
                // valid Int, for example when it has too many digits to fit.
                val resolution = HlsVariantParser.resolutionPattern.find(attributes)
                if (resolution != null) {
                    val width = resolution.groupValues[1].toIntOrNull()
                    if (width != null) {
                        val height = resolution.groupValues[2].toIntOrNull()
                        if (height != null) {
                            // The codec, supplemental codec and video range fields are optional;
                            // an absent match leaves that field null and never fails the line.
                            val codecsMatch = HlsVariantParser.codecsPattern.find(attributes)
                            val codecs = if (codecsMatch != null) codecsMatch.groupValues[1] else null
                            val supplementalMatch = HlsVariantParser.supplementalCodecsPattern.find(attributes)
                            val supplementalCodecs = if (supplementalMatch != null) supplementalMatch.groupValues[1] else null
                            val videoRangeMatch = HlsVariantParser.videoRangePattern.find(attributes)
                            val videoRange = if (videoRangeMatch != null) videoRangeMatch.groupValues[1] else null
                            // Group values 1920 and 1080 give width = 1920 and height = 1080, plus
                            // whichever optional fields matched.
                            return HlsRung(
                                width = width,
                                height = height,
                                codecs = codecs,
                                supplementalCodecs = supplementalCodecs,
                                videoRange = videoRange
                            )
                        }
                    }
                }
                return null
            }
            // Variant 22 passes the Long through, while 23 ignores its argument and always returns
            // 0L.
            22 -> {
                return p0 as Long
            }
            23 -> {
                return 0L
            }
            // Returns null when the throwable has no cause; only one level is unwrapped.
            24 -> {
                return (p0 as Throwable).cause
            }
            25 -> {
                val scope = p0 as LazyGridScope
                LazyGridScope.F(scope, DefaultStyles.defaultStyle)
                return Unit
            }
            // An all-space quality gives an empty string, whereas the hdr and codec branches turn
            // blank values into null.
            26 -> {
                val candidate = p0 as TorrentCandidate
                return candidate.quality.trim()
            }
            27 -> {
                val candidate = p0 as TorrentCandidate
                val hdr = candidate.videoInfo?.hdr
                if (hdr != null) {
                    val trimmed = hdr.trim()
                    if (trimmed.length > 0) return trimmed
                }
                return null
            }
            28 -> {
                val candidate = p0 as TorrentCandidate
                // A null size gives null instead of a formatted string.
                val size = candidate.fileSizeBytes
                return if (size != null) formatByteSize(size.toLong()) else null
            }
            else -> {
                val candidate = p0 as TorrentCandidate
                val codec = candidate.videoInfo?.codec
                if (codec != null) {
                    val trimmed = codec.trim()
                    if (trimmed.length > 0) return trimmed
                }
                return null
            }
        }
    }
}
