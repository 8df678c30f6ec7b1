package example

import android.app.Activity
import backend.BackendServer
import io.weldaria.sdk.Host
import io.weldaria.sdk.Recorder
import io.weldaria.sdk.data.models.TransactionReceipt
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Plays an app that uses the SDK, under Robolectric, with the stand-ins of stubs/ bound and started as
 * the tests do it; prints each listener's answer as it comes. Run only by its own command (README).
 */
@RunWith(RobolectricTestRunner::class)
class WeldaRiaExample {

    @Test
    fun run() = BackendServer().use { backend ->
        System.setProperty("weldaria.baseUrl", backend.url("/").toString())
        val weldaRia = Host.startWeldaRia(paymentAppInstalled = true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val listener = Recorder { callback, value ->
            val shown = if (value is TransactionReceipt) "receipt ${value.uuid}, ${value.amount_authorized.value}, refunded ${value.is_refunded}" else value
            println("$callback ${shown ?: ""}")
        }

        listener.next { weldaRia.checkStatus(listener) }
        val jwt = listener.next { weldaRia.demoSdkLogin("terminal-1", listener) }.second as String
        listener.next { weldaRia.login(jwt, listener) }
        val receipt = listener.next { weldaRia.purchase(activity, 2500, "order-1", listener) }.second as TransactionReceipt
        listener.next { weldaRia.refund(activity, 2500, receipt.uuid, "order-1", listener) }
        listener.next { weldaRia.reconcile(listener) }
        listener.next { weldaRia.logout(listener) }
        weldaRia.install(listener)
        listener.awaitInstallEnd()
        weldaRia.close()
        println("closed")
    }
}
