package app.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RepositoryFactory implements Factory<CommandSender> {
  public final Provider<ServiceBinder> networkClientProvider;

  public RepositoryFactory(Provider<ServiceBinder> networkClientProvider) {
    this.networkClientProvider = networkClientProvider;
  }

  /**
   * Each call asks the provider for a ServiceBinder and wraps it in a new CommandSender.
   */
  @Override
  public CommandSender get() {
    ServiceBinder networkClient = networkClientProvider.get();
    return new CommandSender(networkClient);
  }
}
