/*
 * Collects page-load results for a section catalog and folds them into the view model's uiState.
 * Loading results are ignored. A Loaded pair of items and page info replaces or extends the
 * current items, and a Failed result stores its error message. Each change runs in a
 * compare-and-set retry loop. It applies only while the state's collected items still equal
 * requestedItems, so a result for an outdated request leaves the state alone.
 */
package account;

import kotlin.Pair;
import kotlin.Unit;

import catalog.CatalogItem;
import catalog.PageInfo;

import collections.ListOps;

import kotlin.coroutines.Continuation;

import app.coroutine.Collector;
import flow.StateHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import results.Failed;
import results.LoadResult;
import results.Loaded;
import results.Loading;

import app.tv.details.DownloadException;

public final class SessionStateUpdater implements Collector {
    public final SectionCatalogViewModel viewModel;
    public final List requestedItems;
    /**
     * True replaces the current items with the loaded page; false appends it and drops items whose
     * key is already present.
     */
    public final boolean replace;

    public SessionStateUpdater(SectionCatalogViewModel sectionCatalogViewModel, List list, boolean z) {
        this.viewModel = sectionCatalogViewModel;
        this.requestedItems = list;
        this.replace = z;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        List list;
        LoadResult loadResult = (LoadResult) obj;
        SectionCatalogViewModel sectionCatalogViewModel = this.viewModel;
        StateHolder stateHolder = sectionCatalogViewModel.uiState;
        if (!(loadResult instanceof Loading)) {
            boolean z = loadResult instanceof Loaded;
            List list2 = this.requestedItems;
            if (z) {
                Pair pair = (Pair) ((Loaded) loadResult).value;
                List list3 = (List) pair.getFirst();
                PageInfo pageInfo = (PageInfo) pair.getSecond();
                // Read, rebuild, compareAndSet: if another writer changed uiState in between, the
                // CAS fails and the update is rebuilt from the fresh value.
                while (true) {
                    Object value = stateHolder.getValue();
                    SectionCatalogUiState sectionCatalogUiState = (SectionCatalogUiState) value;
                    // When the request no longer matches, the unchanged value is written back,
                    // which simply ends the loop.
                    if (sectionCatalogViewModel.filterKey$tordelor_tv(sectionCatalogUiState).equals(list2)) {
                        if (this.replace) {
                            list = list3;
                        } else {
                            // Existing items come first, so the old item wins a key clash. For
                            // example, [a1, b] plus [a2, c], where a1 and a2 share a key, gives
                            // [a1, b, c].
                            ArrayList merged = ListOps.plus(sectionCatalogUiState.items, list3);
                            // keeps the first item for each key
                            HashSet seenKeys = new HashSet();
                            ArrayList distinct = new ArrayList();
                            list = distinct;
                            int size = merged.size();
                            int index = 0;
                            while (index < size) {
                                Object item = merged.get(index);
                                index++;
                                if (seenKeys.add(((CatalogItem) item).key())) {
                                    distinct.add(item);
                                }
                            }
                        }
                        // The new state carries the replacing or merged list, the loaded page info
                        // and false for both leading flags.
                        sectionCatalogUiState = SectionCatalogUiState.copy$default(sectionCatalogUiState, false, false, list, null, null, null, null, null, null, null, null, null, pageInfo, null, 8177);
                    }
                    if (stateHolder.compareAndSet(value, sectionCatalogUiState)) {
                        break;
                    }
                }
            } else {
                // A result that is neither Loading, Loaded nor Failed throws DownloadException.
                if (!(loadResult instanceof Failed)) {
                    throw new DownloadException(0);
                }
                while (true) {
                    Object value2 = stateHolder.getValue();
                    SectionCatalogUiState sectionCatalogUiState2 = (SectionCatalogUiState) value2;
                    if (sectionCatalogViewModel.filterKey$tordelor_tv(sectionCatalogUiState2).equals(list2)) {
                        String message = ((Failed) loadResult).error.getMessage();
                        // A throwable without a message is stored as "Unknown error", so the state
                        // never carries a null message from here.
                        if (message == null) {
                            message = "Unknown error";
                        }
                        sectionCatalogUiState2 = SectionCatalogUiState.copy$default(sectionCatalogUiState2, false, false, null, null, null, null, null, null, null, null, null, null, null, message, 16377);
                    }
                    if (stateHolder.compareAndSet(value2, sectionCatalogUiState2)) {
                        break;
                    }
                }
            }
        }
        // Nothing here suspends, so Unit is returned directly to the collecting flow.
        return Unit.INSTANCE;
    }
}
