/*
 * Root component of the object graph. Its constructor creates one provider per numbered binding,
 * passing itself and the binding's number. It also exposes builders for the service and
 * activity-retained components below it. The cache manager is reached through
 * cacheManagerDelegate, whose target is id 0. Other classes read fields directly: the application
 * reads the delegate, and TvMainActivityInjector reads providers 16, 17, 32 and 34.
 */
package org.tordelor.tv;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import di.ProviderFactory;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

import updater.UpdateInstallCoordinator;

public final class SingletonComponentImpl extends SingletonComponentBase {
  /**
   * Self reference handed to the child component builders.
   */
  public final SingletonComponentImpl singletonComponentImpl = this;

  /**
   * Stored from the constructor argument, which ApplicationComponentSupplier builds around the
   * application.
   */
  public final ApplicationContextModule applicationContextModule;

  public final Provider provider1;

  public final Provider provider3;

  public final Provider provider2;

  public final Provider provider4;

  public final Provider provider8;

  public final Provider provider7;

  public final Provider provider9;

  public final Provider provider6;

  /**
   * Created empty in the constructor and aimed at provider id 0 partway through it.
   * HiltTordelorTvApplicationBase calls get on it to fill TordelorTvApplication.cacheManager.
   */
  public final DelegateFactory cacheManagerDelegate;

  public final Provider provider10;

  public final Provider provider11;

  public final Provider provider5;

  public final Provider provider14;

  public final Provider provider13;

  public final Provider provider12;

  public final Provider provider15;

  /**
   * TvMainActivityInjector stores c9.b_2.a of this provider as updateInstallCoordinator, rather
   * than a resolved value.
   */
  public final Provider provider16;

  public final Provider provider23;

  public final Provider provider22;

  public final Provider provider28;

  public final Provider provider29;

  public final Provider provider27;

  public final Provider provider30;

  public final Provider provider26;

  public final Provider provider25;

  public final Provider provider24;

  public final Provider provider21;

  public final Provider provider31;

  public final Provider provider20;

  public final Provider provider19;

  public final Provider provider18;

  /**
   * TvMainActivityInjector resolves this with get into syncManager.
   */
  public final Provider provider17;

  public final Provider provider33;

  /**
   * TvMainActivityInjector resolves this with get into watchNextSync.
   */
  public final Provider provider32;

  /**
   * TvMainActivityInjector wraps this with c9.b_2.a to fill updateCacheCleaner.
   */
  public final Provider provider34;

  public final Provider provider36;

  public final Provider provider35;

  public final Provider provider38;

  public final Provider provider37;

  public final Provider provider39;

  public final Provider provider41;

  public final Provider provider40;

  public final Provider provider43;

  public final Provider provider42;

  public final Provider provider44;

  public final Provider provider45;

  public final Provider provider46;

  public final Provider provider48;

  public final Provider provider47;

  public final Provider provider49;

  public final Provider provider51;

  public final Provider provider50;

  public final Provider provider52;

  public final Provider provider53;

  public final Provider provider54;

  public final Provider provider55;

  public final Provider provider56;

  public final Provider provider58;

  public final Provider provider61;

  public final Provider provider62;

  public final Provider provider60;

  public final Provider provider63;

  public final Provider provider59;

  public final Provider provider65;

  public final Provider provider64;

  public final Provider provider66;

  public final Provider provider67;

  public final Provider provider68;

  public final Provider provider69;

  public final Provider provider57;

  /**
   * Id 16 under the name ReceiverInvoker reads.
   */
  public final Provider updateInstallCoordinatorProvider;

  /**
   * Ids 48, 30, 50, 49 and 29 under the names InjectableService reads for the download service.
   */
  public final Provider downloadGateProvider;

  public final Provider downloadRegistryProvider;

  public final Provider torrentSessionProvider;

  public final Provider networkKindMonitorProvider;

  public final Provider cacheSettingsProvider;

  /**
   * this is passed to every ProviderFactory.create and SwitchingProvider call before construction
   * ends, so at that moment only the fields assigned earlier in this sequence are set. Each id
   * matches its field's suffix. Creation follows the order written here, not numeric order:
   * provider3 is created with 3 before provider2 with 2.
   */
  public SingletonComponentImpl(ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
    this.provider1 = ProviderFactory.create(this, 1);
    this.provider3 = ProviderFactory.create(this, 3);
    this.provider2 = ProviderFactory.create(this, 2);
    this.provider4 = ProviderFactory.create(this, 4);
    this.provider8 = ProviderFactory.create(this, 8);
    this.provider7 = ProviderFactory.create(this, 7);
    this.provider9 = ProviderFactory.create(this, 9);
    this.provider6 = ProviderFactory.create(this, 6);
    // Made before provider 10 but given no target until after provider 15, so its b field is null
    // while those providers are created.
    this.cacheManagerDelegate = new DelegateFactory();
    this.provider10 = ProviderFactory.create(this, 10);
    // Unlike most ids, 11 is built as a SwitchingProvider and then wrapped with c9.b_2.b; ids 33,
    // 35, 44, 46, 53 and 56 follow the same pattern.
    this.provider11 = DoubleCheck.provider(new SwitchingProvider(this, 11));
    this.provider5 = ProviderFactory.create(this, 5);
    this.provider14 = ProviderFactory.create(this, 14);
    this.provider13 = ProviderFactory.create(this, 13);
    this.provider12 = ProviderFactory.create(this, 12);
    this.provider15 = ProviderFactory.create(this, 15);
    DelegateFactory delegate = this.cacheManagerDelegate;
    // Id 0 becomes the delegate's target. It is created only here, after ids 1 to 15 exist.
    Provider delegateTarget = ProviderFactory.create(this, 0);
    // the delegate may only be set once
    // The application's cacheManagerDelegate.get() in HiltTordelorTvApplicationBase.onCreate runs
    // only after this constructor returns, so by then the target is in place.
    DelegateFactory.setDelegate(delegate, delegateTarget);
    // Creation resumes here, so ids 16 onward are built with the delegate already pointing at id
    // 0.
    this.provider16 = ProviderFactory.create(this, 16);
    this.provider23 = ProviderFactory.create(this, 23);
    this.provider22 = ProviderFactory.create(this, 22);
    this.provider28 = ProviderFactory.create(this, 28);
    this.provider29 = ProviderFactory.create(this, 29);
    this.provider27 = ProviderFactory.create(this, 27);
    this.provider30 = ProviderFactory.create(this, 30);
    this.provider26 = ProviderFactory.create(this, 26);
    this.provider25 = ProviderFactory.create(this, 25);
    this.provider24 = ProviderFactory.create(this, 24);
    this.provider21 = ProviderFactory.create(this, 21);
    this.provider31 = ProviderFactory.create(this, 31);
    this.provider20 = ProviderFactory.create(this, 20);
    this.provider19 = ProviderFactory.create(this, 19);
    this.provider18 = ProviderFactory.create(this, 18);
    this.provider17 = ProviderFactory.create(this, 17);
    this.provider33 = DoubleCheck.provider(new SwitchingProvider(this, 33));
    this.provider32 = ProviderFactory.create(this, 32);
    this.provider34 = ProviderFactory.create(this, 34);
    this.provider36 = ProviderFactory.create(this, 36);
    this.provider35 = DoubleCheck.provider(new SwitchingProvider(this, 35));
    this.provider38 = ProviderFactory.create(this, 38);
    this.provider37 = ProviderFactory.create(this, 37);
    this.provider39 = ProviderFactory.create(this, 39);
    this.provider41 = ProviderFactory.create(this, 41);
    this.provider40 = ProviderFactory.create(this, 40);
    this.provider43 = ProviderFactory.create(this, 43);
    this.provider42 = ProviderFactory.create(this, 42);
    this.provider44 = DoubleCheck.provider(new SwitchingProvider(this, 44));
    this.provider45 = ProviderFactory.create(this, 45);
    this.provider46 = DoubleCheck.provider(new SwitchingProvider(this, 46));
    this.provider48 = ProviderFactory.create(this, 48);
    this.provider47 = ProviderFactory.create(this, 47);
    this.provider49 = ProviderFactory.create(this, 49);
    this.provider51 = ProviderFactory.create(this, 51);
    this.provider50 = ProviderFactory.create(this, 50);
    this.provider52 = ProviderFactory.create(this, 52);
    this.provider53 = DoubleCheck.provider(new SwitchingProvider(this, 53));
    this.provider54 = ProviderFactory.create(this, 54);
    this.provider55 = ProviderFactory.create(this, 55);
    this.provider56 = DoubleCheck.provider(new SwitchingProvider(this, 56));
    this.provider58 = ProviderFactory.create(this, 58);
    this.provider61 = ProviderFactory.create(this, 61);
    this.provider62 = ProviderFactory.create(this, 62);
    this.provider60 = ProviderFactory.create(this, 60);
    this.provider63 = ProviderFactory.create(this, 63);
    this.provider59 = ProviderFactory.create(this, 59);
    this.provider65 = ProviderFactory.create(this, 65);
    this.provider64 = ProviderFactory.create(this, 64);
    this.provider66 = ProviderFactory.create(this, 66);
    this.provider67 = ProviderFactory.create(this, 67);
    this.provider68 = ProviderFactory.create(this, 68);
    this.provider69 = ProviderFactory.create(this, 69);
    // Id 57 is created last, after every higher id.
    this.provider57 = ProviderFactory.create(this, 57);
    this.updateInstallCoordinatorProvider = this.provider16;
    this.downloadGateProvider = this.provider48;
    this.downloadRegistryProvider = this.provider30;
    this.torrentSessionProvider = this.provider50;
    this.networkKindMonitorProvider = this.provider49;
    this.cacheSettingsProvider = this.provider29;
  }

  @Override
  public final ServiceComponentBuilder serviceComponentBuilder() {
    // A new builder per call, as retainedComponentBuilder makes (kinds 16 and 15 of the minified
    // build's one merged builder class).
    return new ServiceComponentBuilderImpl(singletonComponentImpl);
  }

  @Override
  public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilderImpl(singletonComponentImpl);
  }

  @Override
  public final UpdateInstallCoordinator updateInstallCoordinator() {
    return (UpdateInstallCoordinator) this.updateInstallCoordinatorProvider.get();
  }

  @Override
  public final Set getDisableFragmentGetContextFix() {
    return ImmutableSet.of();
  }
}
