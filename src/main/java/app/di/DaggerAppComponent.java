/*
 * Builds the app's dependency graph by hand in the shape Dagger generates: the Builder collects a
 * NetworkModule and an AppModule, and the constructor passes them to initialize, which wires one
 * provider per dependency. Each provider is wrapped in DoubleCheck, so nothing is created until an
 * accessor or another provider first calls get(). Context feeds the config and then the
 * CommandSender. The network module feeds the cache, the two interceptors, the OkHttp client,
 * Retrofit and finally ServiceApi. Fields are assigned in dependency order, because each factory
 * takes the provider objects that already exist when it is built.
 */
package app.di;

import app.data.CommandSender;
import app.data.ConfigFactory;
import app.data.RepositoryFactory;

import android.content.Context;

import app.network.AppModule;
import app.network.CacheFactory;
import app.network.ContextFactory;
import app.network.InterceptorFactory;
import app.network.LoggingInterceptorFactory;
import app.network.NetworkModule;
import app.network.OkHttpClientFactory;
import app.network.RetrofitFactory;
import app.network.ServiceApiFactory;

import network.ServiceApi;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

public final class DaggerAppComponent  {
  public Provider<Context> contextProvider;

  public Provider<CommandSender> commandSenderProvider;

  public Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public Provider<Interceptor> interceptorProvider;

  public Provider<ServiceApi> serviceApiProvider;

  /**
   * initialize runs to completion inside the constructor, so every provider field is set before
   * any accessor can be called on the new component.
   */
  public DaggerAppComponent(NetworkModule networkModuleParam, AppModule appModuleParam) {

    initialize(networkModuleParam, appModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Repeated calls return the same CommandSender, because its DoubleCheck provider keeps the first
   * instance it builds.
   */
  public CommandSender commandSender() {
    return commandSenderProvider.get();
  }

  public ServiceApi serviceApi() {
    return serviceApiProvider.get();
  }

  public Context context() {
    return contextProvider.get();
  }

  public static final class Builder {
    private NetworkModule networkModule;

    private AppModule appModule;

    public Builder appModule(AppModule appModule) {
      this.appModule = appModule;
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = networkModule;
      return this;
    }

    /**
     * Passes whichever modules were set. A module that was never set reaches initialize as null,
     * and the factories hold that null until their first get().
     */
    public DaggerAppComponent build() {
      return new DaggerAppComponent(networkModule, appModule);
    }
  }





  // DoubleCheck.provider makes each dependency built once on first get() and then shared.
  public final void initialize(final NetworkModule networkModuleParam,
      final AppModule appModuleParam) {
    // Must be assigned before the command sender chain below, which captures this field's
    // current value.
    this.contextProvider = DoubleCheck.provider(new ContextFactory(appModuleParam));
    // ConfigFactory reads the context through contextProvider, and its own result is wrapped in
    // DoubleCheck. The config is therefore built once, on the first commandSender() call, and
    // RepositoryFactory reuses it.
    this.commandSenderProvider = DoubleCheck.provider(new RepositoryFactory(DoubleCheck.provider(new ConfigFactory(contextProvider))));
    // Both interceptor providers must be set before the client chain below reads them.
    this.loggingInterceptorProvider = DoubleCheck.provider(new LoggingInterceptorFactory(networkModuleParam));
    this.interceptorProvider = DoubleCheck.provider(new InterceptorFactory(networkModuleParam));
    // Builds cache, then OkHttp client, then Retrofit, then ServiceApi, each lazily on first use.
    this.serviceApiProvider = DoubleCheck.provider(new ServiceApiFactory(networkModuleParam, DoubleCheck.provider(new RetrofitFactory(networkModuleParam, DoubleCheck.provider(new OkHttpClientFactory(networkModuleParam, loggingInterceptorProvider, interceptorProvider, DoubleCheck.provider(new CacheFactory(networkModuleParam))))))));
  }




}
