/*
 * Dagger factory that gives OkHttp a disk cache in an HttpCache folder under the cache directory
 * of the Context held by NetworkModule.
 */
package app.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import okhttp3.Cache;

public final class CacheFactory implements Factory<Cache> {
  public final NetworkModule module;

  public CacheFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Cache get() {
    // The path is rebuilt on each get, and each call makes a new Cache object.
    File file = new File(module.context.getCacheDir().getAbsolutePath(), "HttpCache");
    // 10 MiB HTTP cache
    return Preconditions.checkNotNullFromProvides(new Cache(file, 10485760L));
  }
}
