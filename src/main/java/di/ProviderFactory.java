/*
 * Makes the provider of one numbered binding of the singleton component: a SwitchingProvider for
 * the id, held once by DoubleCheck, since every binding of this graph lives as long as the
 * application. SingletonComponentImpl calls create for each id in its constructor; the classes
 * themselves are built in SwitchingProvider.get.
 */
package di;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import org.tordelor.tv.SingletonComponentImpl;
import org.tordelor.tv.SwitchingProvider;

public final class ProviderFactory {
  private ProviderFactory() {
  }

  public static Provider create(SingletonComponentImpl component, int id) {
    return DoubleCheck.provider(new SwitchingProvider(component, id));
  }
}
