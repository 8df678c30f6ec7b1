package io.weldaria.sdk

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's part that Android plays for an app: it creates bound services and hands their binders on. */
object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()

    val paymentApp = ComponentName("io.weldaria.weldaria", "io.weldaria.weldaria.service.BoundService")

    /** Starts the library as an app does; with no payment app installed its service is unbindable, as on a device. */
    fun startWeldaRia(): WeldaRia {
        val service = Robolectric.buildService(WeldaRiaService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WeldaRiaService::class.java), service.onBind(Intent())
        )
        if (app.packageManager.runCatching { getPackageInfo(paymentApp.packageName, 0) }.isFailure) {
            shadowOf(app).declareComponentUnbindable(paymentApp)
        }
        return WeldaRia(app).also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, for at most ten seconds. */
    fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }
}
