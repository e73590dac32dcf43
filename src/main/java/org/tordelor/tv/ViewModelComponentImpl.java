/*
 * Holds the saved-state handle of one view model and eleven SwitchingProvider2 instances. Each
 * provider is bound to this component, the singleton component and its index, 0 to 10.
 * getHiltViewModelMap exposes the providers under the same string keys that
 * ActivityComponentImpl.getViewModelKeys lists; the assisted map is always the fixed x0_2.n.
 */
package org.tordelor.tv;

import androidx.lifecycle.SavedStateHandle;

import java.util.Map;

import z7.x0_2;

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
        return x0_2.n;
    }

    @Override
    public final Map getHiltViewModelMap() {
        z7.q.b(11, "expectedSize");
        // Each call builds a new map that wraps the same provider objects: key "jd.c6" always
        // yields provider4, created with index 4. The keys mirror
        // ActivityComponentImpl.getViewModelKeys, so a key added in one place needs its twin in
        // the other.
        c0.k_2 builder = new c0.k_2(11, 12);
        builder.x("ec.c", provider0);
        builder.x("ib.e", provider1);
        builder.x("gd.n", provider2);
        builder.x("ed.w", provider3);
        builder.x("jd.c6", provider4);
        builder.x("md.m", provider5);
        builder.x("ld.b0", provider6);
        builder.x("od.t", provider7);
        builder.x("pd.c0", provider8);
        builder.x("sd.f0", provider9);
        builder.x("md.v", provider10);
        x0_2 providers = builder.j(true);
        return new c9.c_2(providers, 0);
    }
}
