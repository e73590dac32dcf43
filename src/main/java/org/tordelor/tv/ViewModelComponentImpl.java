/*
 * Holds the saved-state handle of one view model and eleven SwitchingProvider2 instances. Each
 * provider is bound to this component, the singleton component and its index, 0 to 10.
 * getHiltViewModelMap exposes the providers under the same string keys that
 * ActivityComponentImpl.getViewModelKeys lists; the assisted map is always the fixed x0_2.n.
 */
package org.tordelor.tv;

import androidx.lifecycle.SavedStateHandle;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

import dagger.internal.LazyClassKeyMap;

public final class ViewModelComponentImpl extends ViewModelComponentBase {
    public final SingletonComponentImpl singletonComponentImpl;
    /**
     * The handle passed in by ViewModelComponentBuilderImpl.build; no other per-view-model value
     * is stored in this class.
     */
    public final SavedStateHandle savedStateHandle;

    public final SwitchingProvider2 provider0;
    public final SwitchingProvider2 provider1;
    public final SwitchingProvider2 provider2;
    public final SwitchingProvider2 provider3;
    public final SwitchingProvider2 provider4;
    public final SwitchingProvider2 provider5;
    public final SwitchingProvider2 provider6;
    public final SwitchingProvider2 provider7;
    public final SwitchingProvider2 provider8;
    public final SwitchingProvider2 provider9;
    public final SwitchingProvider2 provider10;


    public ViewModelComponentImpl(SingletonComponentImpl singletonComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, SavedStateHandle savedStateHandle) {
        this.singletonComponentImpl = singletonComponentImpl;
        this.savedStateHandle = savedStateHandle;

        // Providers are made eagerly, one per index, and receive this before the constructor ends;
        // the provider in field providerN was created with index n.
        provider0 = new SwitchingProvider2(singletonComponentImpl, this, 0);
        provider1 = new SwitchingProvider2(singletonComponentImpl, this, 1);
        provider2 = new SwitchingProvider2(singletonComponentImpl, this, 2);
        provider3 = new SwitchingProvider2(singletonComponentImpl, this, 3);
        provider4 = new SwitchingProvider2(singletonComponentImpl, this, 4);
        provider5 = new SwitchingProvider2(singletonComponentImpl, this, 5);
        provider6 = new SwitchingProvider2(singletonComponentImpl, this, 6);
        provider7 = new SwitchingProvider2(singletonComponentImpl, this, 7);
        provider8 = new SwitchingProvider2(singletonComponentImpl, this, 8);
        provider9 = new SwitchingProvider2(singletonComponentImpl, this, 9);
        provider10 = new SwitchingProvider2(singletonComponentImpl, this, 10);
    }

    @Override
    public final Map getHiltViewModelAssistedMap() {
        return ImmutableMap.of();
    }

    @Override
    public final Map getHiltViewModelMap() {
            // Each call builds a new map that wraps the same provider objects: key "tv.activation.TvActivationViewModel" always
        // yields provider4, created with index 4. The keys mirror
        // ActivityComponentImpl.getViewModelKeys, so a key added in one place needs its twin in
        // the other.
        ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(11);
        builder.put("app.install.TvUpdateViewModel", provider0);
        builder.put("app.home.HomeViewModel", provider1);
        builder.put("app.filegrid.SearchViewModel", provider2);
        builder.put("account.SectionCatalogViewModel", provider3);
        builder.put("tv.activation.TvActivationViewModel", provider4);
        builder.put("app.navigation.AuthViewModel", provider5);
        builder.put("app.cache.settings.SettingsViewModel", provider6);
        builder.put("app.downloads.DownloadViewModel", provider7);
        builder.put("app.downloads.StateViewModel", provider8);
        builder.put("app.tvdetails.TvDetailsViewModel", provider9);
        builder.put("app.ui.catalog.CatalogViewModel", provider10);
        ImmutableMap providers = builder.buildOrThrow();
        return LazyClassKeyMap.of(providers);
    }
}
