/*
 * Dagger factory that hands out the Context stored on AppModule; checkNotNullFromProvides throws
 * if that field is null.
 */
package app.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  public final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNullFromProvides(module.context);
  }
}
