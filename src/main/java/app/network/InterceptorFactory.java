/*
 * Dagger factory that asks NetworkModule for its header interceptor on each get and rejects a null
 * result through Dagger's provides null check.
 */
package app.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class InterceptorFactory implements Factory<Interceptor> {
  public final NetworkModule module;

  public InterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return Preconditions.checkNotNullFromProvides(module.provideHeaderInterceptor());
  }
}
