/*
 * Runs the SDK's work inside a bound, in-process Service. onBind hands out a binder that only
 * exposes this instance, and the client then calls init and the forwarding methods on it directly.
 * init builds a Dagger component from the application context and package name, then creates a
 * WeldaRiaLogic from that component's command sender, service API and context. Each forwarder
 * reads the lateinit weldaRiaLogic, so calling one before init throws
 * UninitializedPropertyAccessException.
 */
package io.weldaria.sdk

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.di.DaggerAppComponent
import app.network.AppModule
import app.network.NetworkModule
import io.weldaria.sdk.utils.listeners.CheckStatusListener
import io.weldaria.sdk.utils.listeners.DemoSDKLoginListener
import io.weldaria.sdk.utils.listeners.InstallationListener
import io.weldaria.sdk.utils.listeners.LoginListener
import io.weldaria.sdk.utils.listeners.LogoutListener
import io.weldaria.sdk.utils.listeners.PaymentListener
import io.weldaria.sdk.utils.listeners.ReconcileListener
import io.weldaria.sdk.utils.listeners.UpdateConfigListener
import timber.log.Timber

internal class WeldaRiaService : Service() {

    private lateinit var weldaRiaLogic: WeldaRiaLogic

    /**
     * A single binder is created per service instance and returned on every bind, so all clients
     * reach the same service object.
     */
    private val binder = WeldaRiaServiceBinder()

    /**
     * Because this class is inner, it holds a reference to the enclosing service, and the getter
     * returns that same instance each time without any IPC.
     */
    inner class WeldaRiaServiceBinder : Binder() {
        val service: WeldaRiaService get() = this@WeldaRiaService
    }

    override fun onBind(intent: Intent): IBinder {
        Timber.d("onBind")
        return binder
    }

    /**
     * The superclass returns false, so onRebind is not called when a client binds again.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        Timber.d("onUnbind")
        return super.onUnbind(intent)
    }

    fun init() {
        // The application context, not the service itself, is passed to both modules.
        val context = applicationContext
        val packageName = context.packageName

        // Each init call builds a new component and replaces weldaRiaLogic. A reconnect triggers
        // init again and swaps in fresh objects.
        val appComponent =
                DaggerAppComponent.builder()
                        .appModule(AppModule(context))
                        .networkModule(NetworkModule(context, packageName))
                        .build()

        // The context comes from the component rather than from the local value, so WeldaRiaLogic
        // receives whatever AppModule provides.
        this.weldaRiaLogic =
                WeldaRiaLogic(
                        hiddenAppServiceCommunication = appComponent.commandSender(),
                        serviceApi = appComponent.serviceApi(),
                        context = appComponent.context()
                )
    }

    /**
     * Expression-bodied forwarders return WeldaRiaLogic's result, while the block-bodied ones
     * return Unit.
     */
    fun install(listener: InstallationListener) = weldaRiaLogic.install(listener)

    fun demoSdkLogin(terminalId: String, listener: DemoSDKLoginListener) {
        weldaRiaLogic.demoSdkLogin(terminalId, listener)
    }

    fun login(jwt: String, listener: LoginListener) {
        weldaRiaLogic.login(jwt, listener)
    }

    fun logout(listener: LogoutListener){
        weldaRiaLogic.logout(listener)
    }

    fun updateConfig(listener: UpdateConfigListener) = weldaRiaLogic.updateConfig(listener)

    fun checkStatus(listener: CheckStatusListener) = weldaRiaLogic.checkStatus(listener)

    fun purchase(
            activity: Activity,
            amount: Long,
            customerReferenceNumber: String,
            listener: PaymentListener
    ) = weldaRiaLogic.purchase(activity, amount, customerReferenceNumber, listener)

    fun refund(
            activity: Activity,
            amount: Long,
            transactionId: String,
            customerReferenceNumber: String,
            listener: PaymentListener
    ) =
            weldaRiaLogic.refund(
                    activity,
                    amount,
                    transactionId,
                    customerReferenceNumber,
                    listener
            )

    fun reconcile(listener: ReconcileListener) = weldaRiaLogic.reconcile(listener)
}
