/*
 * Holds the home screen's state flows and starts its background jobs as soon as the view model is
 * created. Injected sources feed the HomeLoadCoroutine jobs. The rotation job reads featuredState
 * and writes bannerIndexState, while the UI reads the read-only views exposed beside each mutable
 * flow. Only the rotation job is kept, so it alone can be cancelled and relaunched. The other jobs
 * run until viewModelScope is cancelled.
 */
package app.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.content3.ContentRepository2
import app.torrent.PlayerWindow
import app.usecase.ContinueWatchingUseCase
import app.usecase.WatchProgressSource
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
internal class HomeViewModel @Inject constructor(
    val homeRepository: ContentRepository2,
    val trendingSource: ContinueWatchingUseCase,
    val popularSource: ContinueWatchingUseCase,
    val upcomingSource: ContinueWatchingUseCase,
    val topRatedSource: ContinueWatchingUseCase,
    val genreSource: WatchProgressSource,
    val continueSource: WatchProgressSource,
    val imageLoader: coil3.ImageLoader,
    val appForegroundEvents: PlayerWindow,
    @ApplicationContext val context: Context
) : ViewModel() {
    /**
     * Holds only the banner rotation job. It is null until init calls restartBannerRotation.
     */
    var loadJob: Job? = null
    /**
     * Starts in LoadingState, so rotation leaves the index alone until a SuccessState with items
     * is set.
     */
    @JvmField val featuredState = MutableStateFlow<HomeState>(HomeLoadingState)
    val featuredFlow = featuredState.asStateFlow()
    val bannerIndexState = MutableStateFlow(0)
    val bannerIndexFlow = bannerIndexState.asStateFlow()
    val categoryState = MutableStateFlow<List<Any>>(emptyList())
    val categoryFlow = categoryState.asStateFlow()
    val heroState = MutableStateFlow<List<Any>>(emptyList())
    val heroFlow = heroState.asStateFlow()
    var isFirstLoad = true

    init {
        viewModelScope.launch(block = app.content.ContentJob(true, this, null))
        restartBannerRotation()
        viewModelScope.launch(block = HomeLoadCoroutine(this, 3))
        viewModelScope.launch(block = HomeLoadCoroutine(this, 4))
        viewModelScope.launch(block = HomeLoadCoroutine(this, 0))
        viewModelScope.launch(block = HomeLoadCoroutine(this, 1))
    }

    fun restartBannerRotation() {
        // Cancelling first keeps a single rotation loop; otherwise two loops would each advance
        // the index every 8 seconds. The index itself is not reset on restart.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(block = HomeLoadCoroutine(this, 2))
    }

    override fun onCleared() {
        loadJob?.cancel()
    }

    private companion object
}
