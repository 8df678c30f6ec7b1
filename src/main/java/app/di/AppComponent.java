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

@SuppressWarnings({
  "rawtypes",
  "unchecked"
})
public final class AppComponent  {
  public Provider<Context> contextProvider;

  public Provider<CommandSender> repositoryProvider;

  public Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public Provider<Interceptor> interceptorProvider;

  public Provider<ServiceApi> sessionManagerProvider;

  public AppComponent(NetworkModule networkModuleParam, AppModule appModuleParam) {

    initialize(networkModuleParam, appModuleParam);

  }





  // DoubleCheck.provider makes each dependency built once on first get() and then shared.
  public final void initialize(final NetworkModule networkModuleParam,
      final AppModule appModuleParam) {
    // Must be assigned before the repository chain below, which captures this field's current
    // value.
    this.contextProvider = DoubleCheck.provider((Provider) new ContextFactory(appModuleParam));
    this.repositoryProvider = DoubleCheck.provider((Provider) new RepositoryFactory(DoubleCheck.provider((Provider) new ConfigFactory(contextProvider))));
    // Both interceptor providers must be set before the client chain below reads them.
    this.loggingInterceptorProvider = DoubleCheck.provider((Provider) new LoggingInterceptorFactory(networkModuleParam));
    this.interceptorProvider = DoubleCheck.provider((Provider) new InterceptorFactory(networkModuleParam));
    // Builds cache, then OkHttp client, then Retrofit, then ServiceApi, each lazily on first use.
    this.sessionManagerProvider = DoubleCheck.provider((Provider) new ServiceApiFactory(networkModuleParam, DoubleCheck.provider((Provider) new RetrofitFactory(networkModuleParam, DoubleCheck.provider((Provider) new OkHttpClientFactory(networkModuleParam, loggingInterceptorProvider, interceptorProvider, DoubleCheck.provider((Provider) new CacheFactory(networkModuleParam))))))));
  }




}
