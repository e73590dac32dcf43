/*
 * Reduces each emitted CombinedResult into HomeViewModel.featuredState. When all seven sections
 * are loading it publishes HomeLoadingState, and when all have failed it publishes HomeErrorState
 * with the first error's message. Otherwise it merges each section against the previous success
 * state and publishes a HomeSuccessState. Before that publish it launches two SuspendTask jobs in
 * the view-model scope: one gets the featured items, the other every section's items concatenated.
 * showErrors controls whether loading and error states are published, and whether a failed section
 * replaces or keeps its old items.
 */
package app.home;

import androidx.lifecycle.ViewModelKt;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.state.PageState;
import app.tasks.SuspendTask;
import kotlinx.coroutines.BuildersKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LoadStateHandler implements FlowCollector {

    /**
     * When false, loading and all-error states are never published. Emissions where any section is
     * still loading are dropped, and failed sections keep their previous items.
     */
    public final boolean showErrors;
    public final HomeViewModel reducer;

    public LoadStateHandler(boolean showErrors, HomeViewModel homeViewModel) {
        this.showErrors = showErrors;
        this.reducer = homeViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        CombinedResult combinedResult = (CombinedResult) obj;
        HomeViewModel homeViewModel = this.reducer;
        MutableStateFlow mutableStateFlow = homeViewModel.featuredState;

        PageState featured = combinedResult.featured;
        PageState popular = combinedResult.popular;
        PageState releases = combinedResult.releases;
        PageState newMovies = combinedResult.newMovies;
        PageState cartoons = combinedResult.cartoons;
        PageState series = combinedResult.series;
        PageState anime = combinedResult.anime;

        // The seven results are listed in a fixed order only for the all/none checks below. The
        // merge step reads each section by field, not from this list.
        PageState[] resultArray = {featured, popular, releases, newMovies, cartoons, series, anime};

        List results = CollectionsKt.listOf(resultArray);

        // True when no section is still loading
        boolean noneLoading = true;
        if (!results.isEmpty()) {
            Iterator anyLoadingIt = results.iterator();
            while (anyLoadingIt.hasNext()) {
                if (anyLoadingIt.next() instanceof PageState.Loading) {
                    noneLoading = false;
                    break;
                }
            }
        }

        // allLoading stays true only if every entry is a LoadingResult. Series and anime always
        // arrive as LoadingResult from CombineSuspendFunction, so in practice this hinges on the
        // other five sections.
        boolean allLoading = true;
        if (!results.isEmpty()) {
            Iterator allLoadingIt = results.iterator();
            while (allLoadingIt.hasNext()) {
                if (!(allLoadingIt.next() instanceof PageState.Loading)) {
                    allLoading = false;
                    break;
                }
            }
        }

        // Both the loading and error branches return without touching the merged state. When
        // showErrors is false, they return without publishing anything.
        if (allLoading) {
            if (this.showErrors) {
                mutableStateFlow.getClass();
                mutableStateFlow.setValue(HomeLoadingState.instance);
            }
            return kotlin.Unit.INSTANCE;
        }

        // An emission that mixes errors with loading or loaded sections is not treated as an error
        // state; it falls through to merging.
        boolean allErrors = true;
        Iterator allErrorsIt = results.iterator();
        while (allErrorsIt.hasNext()) {
            if (!(allErrorsIt.next() instanceof PageState.Failure)) {
                allErrors = false;
                break;
            }
        }

        if (allErrors) {
            if (this.showErrors) {
                ArrayList errors = new ArrayList<>();
                for (Object element : results) {
                    if (element instanceof PageState.Failure) {
                        errors.add(element);
                    }
                }
                // Every entry is an ErrorResult at this point, so errors is non-empty and first
                // succeeds. A null message falls back to the fixed default text.
                String message = ((PageState.Failure) CollectionsKt.first(errors)).getError().getMessage();
                String errorMessage = message == null ? "Ошибка загрузки данных" : message;
                HomeErrorState error = new HomeErrorState(errorMessage);
                mutableStateFlow.getClass();
                mutableStateFlow.setValue(error);
            }
            return kotlin.Unit.INSTANCE;
        }

        // With showErrors off, any emission with a section still loading is dropped. With it on,
        // partial results are published as they arrive.
        if (!this.showErrors && !noneLoading) {
            return kotlin.Unit.INSTANCE;
        }

        // Old items are only available when the current value is already a HomeSuccessState. After
        // a loading or error state there is nothing to fall back to.
        Object ui = mutableStateFlow.getValue();
        HomeSuccessState success = ui instanceof HomeSuccessState ? (HomeSuccessState) ui : null;

        // A merged list may be null. Each null is swapped for the empty list when passed to the
        // tasks, but is handed to HomeSuccessState as is.
        List mergedFeatured = mergeResults(combinedResult.featured, this.showErrors, success != null ? success.featuredItems : null);
        List mergedPopular = mergeResults(combinedResult.popular, this.showErrors, success != null ? success.popularMovies : null);
        List mergedTop = mergeResults(combinedResult.releases, this.showErrors, success != null ? success.releases : null);
        List mergedNew = mergeResults(combinedResult.newMovies, this.showErrors, success != null ? success.recentlyAdded : null);
        List mergedCartoons = mergeResults(combinedResult.cartoons, this.showErrors, success != null ? success.popularCartoons : null);
        List mergedSeries = mergeResults(combinedResult.series, this.showErrors, success != null ? success.popularSeries : null);
        List mergedAnime = mergeResults(combinedResult.anime, this.showErrors, success != null ? success.popularAnime : null);

        List empty = CollectionsKt.emptyList();
        List featuredList = mergedFeatured != null ? mergedFeatured : empty;
        // The first task receives only the featured items, and never receives null.
        BuildersKt.launch(ViewModelKt.getViewModelScope(homeViewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                new SuspendTask(featuredList, homeViewModel, null, 25));

        // The nested plus calls append sections in order: featured, popular, releases, new,
        // cartoons, series, anime.
        List all = CollectionsKt.plus(
                CollectionsKt.plus(
                        CollectionsKt.plus(
                                CollectionsKt.plus(
                                        CollectionsKt.plus(
                                                CollectionsKt.plus(
                                                        mergedFeatured != null ? mergedFeatured : empty,
                                                        mergedPopular != null ? mergedPopular : empty),
                                                mergedTop != null ? mergedTop : empty),
                                        mergedNew != null ? mergedNew : empty),
                                mergedCartoons != null ? mergedCartoons : empty),
                        mergedSeries != null ? mergedSeries : empty),
                mergedAnime != null ? mergedAnime : empty);

        BuildersKt.launch(ViewModelKt.getViewModelScope(homeViewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                new SuspendTask(all, homeViewModel, null, 26));

        HomeSuccessState success2 = new HomeSuccessState(
                mergedFeatured, mergedPopular, mergedTop, mergedNew, mergedCartoons, mergedSeries, mergedAnime);

        mutableStateFlow.getClass();
        // This publish comes after both launch calls, and it replaces whatever state was held
        // before.
        mutableStateFlow.setValue(success2);
        return kotlin.Unit.INSTANCE;
    }

    // Keeps the previous items of a section whose new result is an error, unless errors are shown
    public static final List mergeResults(PageState newResult, boolean showErrors, List oldItems) {
        // For example, with showErrors false, a new ErrorResult and an old list of 3 items, the
        // old 3 items are kept. If there was no old list, the error's own itemsOf value is used.
        if (!showErrors && newResult instanceof PageState.Failure) {
            return oldItems == null ? HomeItems.itemsOf(newResult) : oldItems;
        }
        return HomeItems.itemsOf(newResult);
    }
}
