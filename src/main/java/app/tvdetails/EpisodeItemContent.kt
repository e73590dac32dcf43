/*
 * A three-argument function object that captures a season's episodes, the current selection and
 * the callbacks. Each call takes one of two paths. On the early path it only calls composer.O().
 * Otherwise it derives a seed from pagerState and passes it to j0.d_2.a together with a ListLambda
 * built from every other captured value.
 */
package app.tvdetails

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.internal.rememberComposableLambda
import app.anime.Episode
import app.anime.Series
import app.details.SeasonPosition
import app.filegrid.composableAs
import app.filegrid.draw
import app.player.KeyedRetryLoader

@OptIn(ExperimentalFoundationApi::class)
class EpisodeItemContent(
    val pagerState: BringIntoViewSpec,
    val seasonInfo: Series,
    val seasonNumber: Int,
    val episodes: List<*>,
    val currentEpisode: Episode?,
    val extras: Map<*, *>,
    val isPlaying: Boolean,
    val onSelect: SeasonPosition?,
    val onBack: Function1<*, *>,
    val onEpisodeClick: Function1<*, *>,
    val modifier: KeyedRetryLoader
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        // Skip recomposition when nothing changed
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // pagerState is used only here and is the one field not passed on to ListLambda.
            val seed = LocalBringIntoViewSpec provides pagerState
            composer.draw { CompositionLocalProvider(
                seed,
                composableAs<@Composable () -> Unit>(rememberComposableLambda(
                    -1743339093, true,
                    ListLambda(
                        seasonInfo,
                        seasonNumber,
                        episodes,
                        currentEpisode,
                        extras,
                        isPlaying,
                        onSelect,
                        onBack,
                        onEpisodeClick,
                        modifier
                    )
                ))
            ) }
        }
    }
}
