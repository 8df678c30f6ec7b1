/*
 * Plants a Timber DebugTree on the first plant call; the static planted flag, shared by every
 * instance, turns later calls into no-ops.
 */
package app.logging;

import timber.log.Timber;

/**
 * Initializes Timber logging only once.
 */
public final class LogInitializer {

    public static final LogInitializer INSTANCE = new LogInitializer();
    public static boolean planted = false;


    public final void plant() {
        if (!LogInitializer.planted) {
            Timber.Forest.plant(new Timber.DebugTree());
            planted = true;

        }
    }
}
