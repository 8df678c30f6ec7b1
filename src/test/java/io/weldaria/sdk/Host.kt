package io.weldaria.sdk

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import io.weldaria.sdk.data.models.TransactionReceipt
import io.weldaria.sdk.utils.enums.DemoSdkLoginError
import io.weldaria.sdk.utils.enums.InstallationError
import io.weldaria.sdk.utils.enums.LoginError
import io.weldaria.sdk.utils.enums.LogoutError
import io.weldaria.sdk.utils.enums.PaymentError
import io.weldaria.sdk.utils.enums.ReconcileError
import io.weldaria.sdk.utils.enums.StatusCheck
import io.weldaria.sdk.utils.enums.UpdateConfigError
import io.weldaria.sdk.utils.listeners.CheckStatusListener
import io.weldaria.sdk.utils.listeners.DemoSDKLoginListener
import io.weldaria.sdk.utils.listeners.InstallationListener
import io.weldaria.sdk.utils.listeners.LoginListener
import io.weldaria.sdk.utils.listeners.LogoutListener
import io.weldaria.sdk.utils.listeners.PaymentListener
import io.weldaria.sdk.utils.listeners.ReconcileListener
import io.weldaria.sdk.utils.listeners.UpdateConfigListener
import io.weldaria.weldaria.service.BoundService
import java.time.Duration
import java.util.Collections
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.Shadows.shadowOf

/** The host's part that Android plays for an app: it installs packages, creates bound services and hands their binders on. */
object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()

    private val paymentApp = ComponentName("io.weldaria.weldaria", "io.weldaria.weldaria.service.BoundService")

    /**
     * Starts the library as an app does, with the payment app's stand-in installed or, as on a device without it, unbindable.
     * Unless [connected], only the library's own service connects: the payment app's connection waits on the main looper.
     */
    fun startWeldaRia(paymentAppInstalled: Boolean = false, connected: Boolean = true): WeldaRia {
        bind(ComponentName(app, WeldaRiaService::class.java), Robolectric.buildService(WeldaRiaService::class.java))
        if (paymentAppInstalled) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = paymentApp.packageName })
            bind(paymentApp, Robolectric.buildService(BoundService::class.java))
        } else {
            shadowOf(app).declareComponentUnbindable(paymentApp)
        }
        return WeldaRia(app).also { if (connected) idle() else shadowOf(Looper.getMainLooper()).runOneTask() }
    }

    /** Hands the binder of a newly created [service] to whoever binds [component]. */
    private fun bind(component: ComponentName, service: ServiceController<out Service>) {
        val binder = service.create().get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(component), component, binder)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lets time pass, as on a device, until [done] holds, for at most ten seconds: Robolectric's clock moves
     * only when told, and the main looper runs only when asked to [idle].
     */
    fun awaitUntil(idle: Boolean = true, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10))
            if (idle) idle()
            Thread.sleep(10)
        }
    }
}

/** One listener for every call; it keeps each answer as (callback, value) and hands it to [onAnswer]. */
class Recorder(private val onAnswer: (String, Any?) -> Unit = { _, _ -> }) : CheckStatusListener, LoginListener,
    LogoutListener, UpdateConfigListener, PaymentListener, ReconcileListener, DemoSDKLoginListener, InstallationListener {

    val answers: MutableList<Pair<String, Any?>> = Collections.synchronizedList(mutableListOf())

    private fun add(callback: String, value: Any? = null) {
        answers += callback to value
        onAnswer(callback, value)
    }

    /** Makes [call] and runs the main looper until it is answered; returns that answer. */
    fun next(call: () -> Any?): Pair<String, Any?> {
        val before = answers.size
        call()
        Host.awaitUntil { answers.size > before }
        return answers[before]
    }

    /** Runs the main looper until an install has ended, completed or failed. */
    fun awaitInstallEnd() =
        Host.awaitUntil { answers.any { it.first == "onInstallationCompleted" || it.first == "onInstallationFailed" } }

    override fun onStatusEvaluated(status: List<StatusCheck>) = add("onStatusEvaluated", status)
    override fun onLoginSucceed() = add("onLoginSucceed")
    override fun onLoginFailed(loginError: LoginError) = add("onLoginFailed", loginError)
    override fun onLogoutSuccess() = add("onLogoutSuccess")
    override fun onLogoutFailed(logoutError: LogoutError) = add("onLogoutFailed", logoutError)
    override fun onUpdateSucceed() = add("onUpdateSucceed")
    override fun onUpdateFailed(updateConfigError: UpdateConfigError) = add("onUpdateFailed", updateConfigError)
    override fun onPaymentApproved(result: TransactionReceipt?) = add("onPaymentApproved", result)
    override fun onPaymentDeclined(result: TransactionReceipt?) = add("onPaymentDeclined", result)
    override fun onPaymentDeclinedByKernel() = add("onPaymentDeclinedByKernel")
    override fun onPaymentError(errorType: PaymentError) = add("onPaymentError", errorType)
    override fun onPaymentReceiptClosed() = add("onPaymentReceiptClosed")
    override fun onReconcileSucceed() = add("onReconcileSucceed")
    override fun onReconcileFailed(reconcileError: ReconcileError) = add("onReconcileFailed", reconcileError)
    override fun onSuccess(jwt: String) = add("onSuccess", jwt)
    override fun onError(demoSdkLoginError: DemoSdkLoginError) = add("onError", demoSdkLoginError)
    override fun onDownloadStart() = add("onDownloadStart")
    override fun onDownloadProgressChange(progress: Int) = add("onDownloadProgressChange", progress)
    override fun onInstallationStart() = add("onInstallationStart")
    override fun onInstallationCompleted() = add("onInstallationCompleted")
    override fun onInstallationFailed(installationError: InstallationError) = add("onInstallationFailed", installationError)
}
