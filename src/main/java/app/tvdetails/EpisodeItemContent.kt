/*
 * A three-argument function object that captures a season's episodes, the current selection and
 * the callbacks. Each call takes one of two paths. On the early path it only calls composer.O().
 * Otherwise it derives a seed from pagerState and passes it to j0.d_2.a together with a ListLambda
 * built from every other captured value.
 */
package app.tvdetails

import app.anime.Episode
import app.anime.Series
import app.player.KeyedRetryLoader

class EpisodeItemContent(
    val pagerState: p.d_2,
    val seasonInfo: Series,
    val seasonNumber: Int,
    val episodes: List<*>,
    val currentEpisode: Episode?,
    val extras: Map<*, *>,
    val isPlaying: Boolean,
    val onSelect: Config,
    val onBack: Function1<*, *>,
    val onEpisodeClick: Function1<*, *>,
    val modifier: KeyedRetryLoader
) : Function3<t.b_2, j0.p_2, Int, Unit> {
    override fun invoke(item: t.b_2, composer: j0.p_2, changed: Int) {
        // Skip recomposition when nothing changed
        if ((changed and 0x11) == 16 && composer.B()) {
            composer.O()
        } else {
            // pagerState is used only here and is the one field not passed on to ListLambda.
            val seed = p.g_2.a.a(pagerState)
            j0.d_2.a(
                seed,
                r0.c_2.c(
                    -1743339093,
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
                    ), composer
                ), composer, 56
            )
        }
    }
}
