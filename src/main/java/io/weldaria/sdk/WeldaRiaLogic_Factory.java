package io.weldaria.sdk;

import app.data.CommandSender;

import android.content.Context;

import network.ServiceApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class WeldaRiaLogic_Factory implements Factory<WeldaRiaLogic> {
  public final Provider<CommandSender> repositoryProvider;

  public final Provider<ServiceApi> sessionProvider;

  public final Provider<Context> contextProvider;

  public WeldaRiaLogic_Factory(Provider<CommandSender> repositoryProvider,
      Provider<ServiceApi> sessionProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionProvider = sessionProvider;
    this.contextProvider = contextProvider;
  }

  // Pulls values from all three providers and builds a new WeldaRiaLogic; the providers decide
  // sharing.
  @Override
  public WeldaRiaLogic get() {
    return newInstance(repositoryProvider.get(), sessionProvider.get(), contextProvider.get());
  }

  // Static helper equivalent to the constructor.
  public static WeldaRiaLogic_Factory create(Provider<CommandSender> repositoryProvider,
      Provider<ServiceApi> sessionProvider, Provider<Context> contextProvider) {
    return new WeldaRiaLogic_Factory(repositoryProvider, sessionProvider, contextProvider);
  }

  // Builds from ready instances, skipping the providers.
  public static WeldaRiaLogic newInstance(CommandSender repository, ServiceApi session,
      Context context) {
    return new WeldaRiaLogic(repository, session, context);
  }
}
