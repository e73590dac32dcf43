/*
 * Composable body that turns a Series into its episode numbers and renders the season and episode
 * list. It passes along the selection state, progress map and callbacks captured at construction.
 */
package app.tvdetails;

import androidx.compose.runtime.Composer;
import app.anime.Episode;
import app.anime.Series;
import app.player.EpisodeListKt;
import app.details.SeasonPosition;
import app.player.KeyedRetryLoader;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import org.tordelor.torrent.libtorrent.AppSupport;

public final class ListLambda implements Function2 {
   public final Series series;
   public final int seasonNumber;
   public final List seasons;
   public final Episode episode;
   public final Map progressMap;
   public final boolean showAll;
   public final SeasonPosition config;
   public final Function1 onEpisodeClick;
   public final Function1 onSeasonClick;
   public final KeyedRetryLoader retryLoader;

   public ListLambda(Series series, int seasonNumber, List seasons, Episode episode, Map progressMap, boolean showAll, SeasonPosition config, Function1 onEpisodeClick, Function1 onSeasonClick, KeyedRetryLoader retryLoader) {
      this.series = series;
      this.seasonNumber = seasonNumber;
      this.seasons = seasons;
      this.episode = episode;
      this.progressMap = progressMap;
      this.showAll = showAll;
      this.config = config;
      this.onEpisodeClick = onEpisodeClick;
      this.onSeasonClick = onSeasonClick;
      this.retryLoader = retryLoader;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer) composerArg;
      // skip only when the caller reports no changes and the composer allows skipping
      if ((((Number) changedArg).intValue() & 3) != 2 || !composer.getSkipping()) {
         // Episode numbers are recomputed from the series on every call that is not skipped;
         // nothing is cached between calls.
         List episodeNumbers = AppSupport.collectEpisodeNumbers(this.series);
         Episode episode = this.episode;
         String episodeId;
         // A null current episode is passed on as a null id instead of failing.
         if (episode != null) {
            episodeId = episode.getId();
         } else {
            episodeId = null;
         }

         // Passes null after retryLoader and a changed mask of 0.
         EpisodeListKt.EpisodeList(episodeNumbers, this.seasonNumber, this.seasons, episodeId, this.progressMap, this.showAll, this.config, this.onEpisodeClick, this.onSeasonClick, this.retryLoader, null, composer, 0, 0, 1024);
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }
}
