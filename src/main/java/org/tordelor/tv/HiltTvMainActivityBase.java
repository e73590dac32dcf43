/*
 * Activity base that Hilt's processor would write for @AndroidEntryPoint TvMainActivity: it owns the
 * ActivityComponentManager, registers TvMainActivityInjector so the injected fields are filled
 * when the activity's context becomes available (before onCreate), and hands view models Hilt's
 * factory, so hiltViewModel() reaches the view-model component of the hand-written graph.
 */
package org.tordelor.tv;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class HiltTvMainActivityBase extends ComponentActivity implements GeneratedComponentManagerHolder {
  /**
   * Set by TvMainActivityInjector before it fills the fields, so injection runs once.
   */
  public boolean injected = false;

  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  protected HiltTvMainActivityBase() {
    super();
    addOnContextAvailableListener(new TvMainActivityInjector((TvMainActivity) this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
