/*
 * Gives client code a facade over WeldaRiaService. Constructing it sets up logging and starts an
 * asynchronous bind. The connection callback stores the service, marks it bound and calls its
 * init, and a disconnect clears the service again. Each public method forwards through a safe
 * call, so its nullable Unit result tells the caller whether the call was passed on (non-null) or
 * skipped (null) because no service was connected.
 */
package io.weldaria.sdk

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.logging.LogInitializer
import io.weldaria.sdk.utils.listeners.CheckStatusListener
import io.weldaria.sdk.utils.listeners.DemoSDKLoginListener
import io.weldaria.sdk.utils.listeners.InstallationListener
import io.weldaria.sdk.utils.listeners.LoginListener
import io.weldaria.sdk.utils.listeners.LogoutListener
import io.weldaria.sdk.utils.listeners.PaymentListener
import io.weldaria.sdk.utils.listeners.ReconcileListener
import io.weldaria.sdk.utils.listeners.UpdateConfigListener

/**
 * Binds to WeldaRiaService when constructed. Until onServiceConnected runs, service is null and
 * every call returns null without doing anything.
 */
public class WeldaRia(private val context: Context) {

    /**
     * Only the connection callbacks and close write this field; it is nullable so that each
     * forwarder can skip its call with a safe call.
     */
    private var service: WeldaRiaService? = null

    private var bound: Boolean = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast holds only when the service runs in this process and returns its local
            // WeldaRiaServiceBinder.
            this@WeldaRia.service = (service as WeldaRiaService.WeldaRiaServiceBinder).service
            bound = true
            // init must come first, since it sets weldaRiaLogic, which every forwarded call uses.
            this@WeldaRia.service?.init()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            this@WeldaRia.service = null
            bound = false
        }
    }

    /**
     * Logging is planted before binding, so it is already set up when the service's callbacks log.
     */
    init {
        LogInitializer.INSTANCE.plant()
        // BIND_AUTO_CREATE starts the service if it is not running. The connection arrives later
        // through a callback, so calls made right after construction return null.
        context.bindService(Intent(context, WeldaRiaService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Android does not call onServiceDisconnected after an explicit unbind, so service is cleared
     * here. A second call throws IllegalArgumentException, because the connection is no longer
     * registered.
     */
    public fun close() {
        context.unbindService(serviceConnection)
        service = null
    }

    public fun install(listener: InstallationListener): Unit? = service?.install(listener)

    public fun demoSdkLogin(terminalId :String,listener: DemoSDKLoginListener): Unit? =
        service?.demoSdkLogin(terminalId,listener)

    public fun login(jwt: String, listener: LoginListener): Unit? = service?.login(jwt, listener)

    public fun updateConfig(listener: UpdateConfigListener): Unit? = service?.updateConfig(listener)

    public fun checkStatus(listener: CheckStatusListener): Unit? = service?.checkStatus(listener)

    public fun purchase(
            activity: Activity,
            amount: Long,
            customerReferenceNumber: String,
            listener: PaymentListener
    ): Unit? = service?.purchase(activity, amount, customerReferenceNumber, listener)

    public fun refund(
            activity: Activity,
            amount: Long,
            transactionId: String,
            customerReferenceNumber: String,
            listener: PaymentListener
    ): Unit? = service?.refund(
                activity,
                amount,
                transactionId,
                customerReferenceNumber,
                listener
        )

    public fun reconcile(listener: ReconcileListener): Unit? = service?.reconcile(listener)

    /**
     * Logging out leaves the binding in place; close must still be called to unbind.
     */
    public fun logout(listener: LogoutListener): Unit? = service?.logout(listener)
}
