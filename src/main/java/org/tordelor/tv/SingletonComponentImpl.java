/*
 * Root component of the object graph. Its constructor creates one provider per numbered binding,
 * passing itself and the binding's number. It also exposes builders for the service and
 * activity-retained components below it. The cache manager is reached through
 * cacheManagerDelegate, whose target is id 0. Other classes read fields directly: the application
 * reads the delegate, and TvMainActivityInjector reads providers 16, 17, 32 and 34.
 */
package org.tordelor.tv;

import builders.ChildComponentBuilder;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

import di.ProviderFactory;

import java.util.Set;

import z7.f0_2;
import z7.z0_2;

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

  public final c9.d_2 provider1;

  public final c9.d_2 provider3;

  public final c9.d_2 provider2;

  public final c9.d_2 provider4;

  public final c9.d_2 provider8;

  public final c9.d_2 provider7;

  public final c9.d_2 provider9;

  public final c9.d_2 provider6;

  /**
   * Created empty in the constructor and aimed at provider id 0 partway through it.
   * HiltTordelorTvApplicationBase calls get on it to fill TordelorTvApplication.cacheManager.
   */
  public final c9.a_2 cacheManagerDelegate;

  public final c9.d_2 provider10;

  public final c9.d_2 provider11;

  public final c9.d_2 provider5;

  public final c9.d_2 provider14;

  public final c9.d_2 provider13;

  public final c9.d_2 provider12;

  public final c9.d_2 provider15;

  /**
   * TvMainActivityInjector stores c9.b_2.a of this provider as updateInstallCoordinator, rather
   * than a resolved value.
   */
  public final c9.d_2 provider16;

  public final c9.d_2 provider23;

  public final c9.d_2 provider22;

  public final c9.d_2 provider28;

  public final c9.d_2 provider29;

  public final c9.d_2 provider27;

  public final c9.d_2 provider30;

  public final c9.d_2 provider26;

  public final c9.d_2 provider25;

  public final c9.d_2 provider24;

  public final c9.d_2 provider21;

  public final c9.d_2 provider31;

  public final c9.d_2 provider20;

  public final c9.d_2 provider19;

  public final c9.d_2 provider18;

  /**
   * TvMainActivityInjector resolves this with get into syncManager.
   */
  public final c9.d_2 provider17;

  public final c9.d_2 provider33;

  /**
   * TvMainActivityInjector resolves this with get into watchNextSync.
   */
  public final c9.d_2 provider32;

  /**
   * TvMainActivityInjector wraps this with c9.b_2.a to fill updateCacheCleaner.
   */
  public final c9.d_2 provider34;

  public final c9.d_2 provider36;

  public final c9.d_2 provider35;

  public final c9.d_2 provider38;

  public final c9.d_2 provider37;

  public final c9.d_2 provider39;

  public final c9.d_2 provider41;

  public final c9.d_2 provider40;

  public final c9.d_2 provider43;

  public final c9.d_2 provider42;

  public final c9.d_2 provider44;

  public final c9.d_2 provider45;

  public final c9.d_2 provider46;

  public final c9.d_2 provider48;

  public final c9.d_2 provider47;

  public final c9.d_2 provider49;

  public final c9.d_2 provider51;

  public final c9.d_2 provider50;

  public final c9.d_2 provider52;

  public final c9.d_2 provider53;

  public final c9.d_2 provider54;

  public final c9.d_2 provider55;

  public final c9.d_2 provider56;

  public final c9.d_2 provider58;

  public final c9.d_2 provider61;

  public final c9.d_2 provider62;

  public final c9.d_2 provider60;

  public final c9.d_2 provider63;

  public final c9.d_2 provider59;

  public final c9.d_2 provider65;

  public final c9.d_2 provider64;

  public final c9.d_2 provider66;

  public final c9.d_2 provider67;

  public final c9.d_2 provider68;

  public final c9.d_2 provider69;

  public final c9.d_2 provider57;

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
    this.cacheManagerDelegate = new c9.a_2();
    this.provider10 = ProviderFactory.create(this, 10);
    // Unlike most ids, 11 is built as a SwitchingProvider and then wrapped with c9.b_2.b; ids 33,
    // 35, 44, 46, 53 and 56 follow the same pattern.
    this.provider11 = c9.b_2.b(new SwitchingProvider(this, 11));
    this.provider5 = ProviderFactory.create(this, 5);
    this.provider14 = ProviderFactory.create(this, 14);
    this.provider13 = ProviderFactory.create(this, 13);
    this.provider12 = ProviderFactory.create(this, 12);
    this.provider15 = ProviderFactory.create(this, 15);
    c9.a_2 delegate = this.cacheManagerDelegate;
    // Id 0 becomes the delegate's target. It is created only here, after ids 1 to 15 exist.
    c9.d_2 delegateTarget = ProviderFactory.create(this, 0);
    // the delegate may only be set once
    if ((c9.d_2) delegate.b != null) {
      throw new IllegalStateException();
    }
    // The application's cacheManagerDelegate.get() in HiltTordelorTvApplicationBase.onCreate runs
    // only after this constructor returns, so by then the target is in place.
    delegate.b = delegateTarget;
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
    this.provider33 = c9.b_2.b(new SwitchingProvider(this, 33));
    this.provider32 = ProviderFactory.create(this, 32);
    this.provider34 = ProviderFactory.create(this, 34);
    this.provider36 = ProviderFactory.create(this, 36);
    this.provider35 = c9.b_2.b(new SwitchingProvider(this, 35));
    this.provider38 = ProviderFactory.create(this, 38);
    this.provider37 = ProviderFactory.create(this, 37);
    this.provider39 = ProviderFactory.create(this, 39);
    this.provider41 = ProviderFactory.create(this, 41);
    this.provider40 = ProviderFactory.create(this, 40);
    this.provider43 = ProviderFactory.create(this, 43);
    this.provider42 = ProviderFactory.create(this, 42);
    this.provider44 = c9.b_2.b(new SwitchingProvider(this, 44));
    this.provider45 = ProviderFactory.create(this, 45);
    this.provider46 = c9.b_2.b(new SwitchingProvider(this, 46));
    this.provider48 = ProviderFactory.create(this, 48);
    this.provider47 = ProviderFactory.create(this, 47);
    this.provider49 = ProviderFactory.create(this, 49);
    this.provider51 = ProviderFactory.create(this, 51);
    this.provider50 = ProviderFactory.create(this, 50);
    this.provider52 = ProviderFactory.create(this, 52);
    this.provider53 = c9.b_2.b(new SwitchingProvider(this, 53));
    this.provider54 = ProviderFactory.create(this, 54);
    this.provider55 = ProviderFactory.create(this, 55);
    this.provider56 = c9.b_2.b(new SwitchingProvider(this, 56));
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
  }

  @Override
  public final ServiceComponentBuilder serviceComponentBuilder() {
    // Same builder class as retainedComponentBuilder, with a new builder made per call. Only the
    // int tells the two apart: 16 here and 15 there.
    return new ChildComponentBuilder(singletonComponentImpl, 16);
  }

  @Override
  public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ChildComponentBuilder(singletonComponentImpl, 15);
  }

  @Override
  public final Set getDisableFragmentGetContextFix() {
    int ignored = f0_2.j_3;
    return z0_2.q_2;
  }
}
