/*
 * Dagger factory for WeldaRiaLogic, which needs a CommandSender, a ServiceApi and a Context. It
 * stores one provider per dependency and defers every lookup to get, which passes the three
 * results to newInstance in constructor order.
 */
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
  public final Provider<CommandSender> commandSenderProvider;

  public final Provider<ServiceApi> serviceApiProvider;

  public final Provider<Context> contextProvider;

  public WeldaRiaLogic_Factory(Provider<CommandSender> commandSenderProvider,
      Provider<ServiceApi> serviceApiProvider, Provider<Context> contextProvider) {
    this.commandSenderProvider = commandSenderProvider;
    this.serviceApiProvider = serviceApiProvider;
    this.contextProvider = contextProvider;
  }

  // Pulls values from all three providers and builds a new WeldaRiaLogic; the providers decide
  // sharing.
  @Override
  public WeldaRiaLogic get() {
    return newInstance(commandSenderProvider.get(), serviceApiProvider.get(), contextProvider.get());
  }

  // Only stores the three providers; nothing is fetched until get is called.
  public static WeldaRiaLogic_Factory create(Provider<CommandSender> commandSenderProvider,
      Provider<ServiceApi> serviceApiProvider, Provider<Context> contextProvider) {
    return new WeldaRiaLogic_Factory(commandSenderProvider, serviceApiProvider, contextProvider);
  }

  // Calls the constructor directly with ready values, so callers can skip the providers; get also
  // funnels through here.
  public static WeldaRiaLogic newInstance(CommandSender commandSender, ServiceApi serviceApi,
      Context context) {
    return new WeldaRiaLogic(commandSender, serviceApi, context);
  }
}
