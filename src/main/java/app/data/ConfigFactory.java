/*
 * Dagger factory: each get pulls a Context from its provider and wraps it in a brand-new
 * ServiceBinder, so this class keeps no instance itself.
 */
package app.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigFactory implements Factory<ServiceBinder> {
  public final Provider<Context> contextProvider;

  public ConfigFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ServiceBinder get() {
    Context context = contextProvider.get();
    return new ServiceBinder(context);
  }
}
