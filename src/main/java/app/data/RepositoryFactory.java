/*
 * Dagger factory: each get pulls a ServiceBinder from its provider and returns a new CommandSender
 * built on it, the same ServiceBinder type that ConfigFactory produces.
 */
package app.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RepositoryFactory implements Factory<CommandSender> {
  public final Provider<ServiceBinder> serviceBinderProvider;

  public RepositoryFactory(Provider<ServiceBinder> serviceBinderProvider) {
    this.serviceBinderProvider = serviceBinderProvider;
  }

  @Override
  public CommandSender get() {
    ServiceBinder serviceBinder = serviceBinderProvider.get();
    return new CommandSender(serviceBinder);
  }
}
