package app.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  public final NetworkModule module;

  public LoggingInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  /**
   * Each call asks the module anew; DaggerAppComponent's DoubleCheck wrapper keeps only the first
   * result.
   */
  @Override
  public HttpLoggingInterceptor get() {
    return Preconditions.checkNotNullFromProvides(module.provideLoggingInterceptor());
  }
}
