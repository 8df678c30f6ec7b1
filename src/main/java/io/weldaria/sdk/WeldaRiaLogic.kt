/*
 * Connects a client app to a separate companion app for setup, login, payments and related
 * commands, and reports every outcome through a listener supplied by the caller. Each public call
 * first checks that the device runs API level 26 or higher. All calls except install also check
 * that the io.weldaria.weldaria package is present. If a check fails, the listener is told at once
 * on the caller's thread. Install and demo login call serviceApi as a flow that emits Loading and
 * then one result. The other calls send a command through the CommandSender and then wait for the
 * reply on that command's channel, inside a coroutine on the IO dispatcher.
 */
package io.weldaria.sdk

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import app.data.CommandSender
import app.data.TransactionType
import app.logging.takeBlurredScreenshot
import io.weldaria.sdk.data.models.RequestDemoLoginDto
import io.weldaria.sdk.data.models.ResponseDemoLoginDto
import io.weldaria.sdk.data.models.ResponseInstallUrlDto
import io.weldaria.sdk.utils.InstallManger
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
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import network.ApiResult
import network.toError
import network.ServiceApi

/**
 * Its only state is the three injected dependencies, and each public call builds its own
 * CoroutineScope, which is not stored in any field.
 */
class WeldaRiaLogic
@Inject
constructor(
    private val hiddenAppServiceCommunication: CommandSender,
    private val serviceApi: ServiceApi,
    private val context: Context
) {

    // Only the API level is checked here, since the companion app need not exist before
    // installation.
    fun install(listener: InstallationListener) {
        if (!isSdkVersionSupported()) {
            listener.onInstallationFailed(InstallationError.UnsupportedSdkVersion)
            return
        }

        // installUrl is a network call, so it runs on the IO dispatcher, while the failure above
        // reaches the listener on the calling thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Emits loading first, then the API result or the mapped error
            flow<ApiResult<ResponseInstallUrlDto>> {
                emit(ApiResult.Loading)
                try {
                    emit(ApiResult.Success(serviceApi.installUrl()))
                } catch (e: Throwable) {
                    // toError turns any throwable into an ApiResult that takes the place of
                    // Success, so the collector sees exactly two values: Loading, then a success
                    // or an error.
                    emit(e.toError())
                }
            }.collect {
                // The handler gets every emission, Loading included, plus a lambda that builds
                // InstallManger from a url and a file name; whether that lambda runs depends on
                // the handler.
                handleInstallUrlResponse(listener, it) { url, fileName ->
                    InstallManger(context, url, fileName, listener)
                }
            }
        }

    }

    // The version check comes before the install check, so on an old device the list holds only
    // UNSUPPORTED_SDK_VERSION, even if the app is also missing.
    fun demoSdkLogin(terminalId: String, listener: DemoSDKLoginListener) {
        if (!isSdkVersionSupported()) {
            listener.onError(DemoSdkLoginError.InvalidStatus(listOf(StatusCheck.UNSUPPORTED_SDK_VERSION)))
            return
        }

        if (!isAppInstalled()) {
            listener.onError(DemoSdkLoginError.InvalidStatus(listOf(StatusCheck.NOT_INSTALLED)))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Emits loading first, then the API result or the mapped error
            flow<ApiResult<ResponseDemoLoginDto>> {
                emit(ApiResult.Loading)
                try {
                    // terminalId is wrapped in RequestDemoLoginDto as given; an empty string is
                    // not rejected here.
                    emit(ApiResult.Success(serviceApi.login(RequestDemoLoginDto(terminalId))))
                } catch (e: Throwable) {
                    emit(e.toError())
                }
            }.collect {
                handleDemoSDKLoginResponse(listener, it)
            }
        }
    }

    fun login(jwt: String, listener: LoginListener) {
        if (!isSdkVersionSupported()) {
            listener.onLoginFailed(LoginError.InvalidStatus(listOf(StatusCheck.UNSUPPORTED_SDK_VERSION)))
            return
        }

        if (!isAppInstalled()) {
            listener.onLoginFailed(LoginError.InvalidStatus(listOf(StatusCheck.NOT_INSTALLED)))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {

            // The bundle carries this app's package name next to the jwt, and the jwt is passed on
            // without any checks here.
            hiddenAppServiceCommunication.send(TransactionType.LOGIN, Bundle().apply {
                putString("clientPackageName", context.applicationContext.packageName)
                putString("jwt", jwt)
            })

            // The reply is read only after send, from loginChannel; each command has a channel
            // of its own, so swapping one makes a call wait for a reply meant for another. first()
            // suspends until one arrives.
            handleLoginResponse(listener, hiddenAppServiceCommunication.loginChannel.receiveAsFlow().first())
        }
    }

    fun updateConfig(listener: UpdateConfigListener) {
        if (!isSdkVersionSupported()) {
            listener.onUpdateFailed(UpdateConfigError.InvalidStatus(listOf(StatusCheck.UNSUPPORTED_SDK_VERSION)))
            return
        }

        if (!isAppInstalled()) {

            listener.onUpdateFailed(UpdateConfigError.InvalidStatus(listOf(StatusCheck.NOT_INSTALLED)))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Unlike login, this command is sent with no bundle; the reply is then awaited on
            // updateConfigChannel, which only carries replies to this command.
            hiddenAppServiceCommunication.send(TransactionType.UPDATE_CONFIG)

            handleUpdateConfigResponse(listener, hiddenAppServiceCommunication.updateConfigChannel.receiveAsFlow().first())
        }
    }

    // Precondition failures arrive through the same onStatusEvaluated callback as real results, as
    // a one-element list, not through a separate error callback.
    fun checkStatus(listener: CheckStatusListener) {
        if (!isSdkVersionSupported()) {
            listener.onStatusEvaluated(listOf(StatusCheck.UNSUPPORTED_SDK_VERSION))
            return
        }

        if (!isAppInstalled()) {
            listener.onStatusEvaluated(listOf(StatusCheck.NOT_INSTALLED))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            hiddenAppServiceCommunication.send(TransactionType.CHECK_DEVICE)

            handleCheckStatusResponse(listener, hiddenAppServiceCommunication.checkDeviceChannel.receiveAsFlow().first())
        }
    }

    // amount is not range-checked here, so zero or negative values go straight to sendPayment.
    fun purchase(
        activity: Activity,
        amount: Long,
        customerReferenceNumber: String,
        listener: PaymentListener
    ) {
        if (!isSdkVersionSupported()) {
            listener.onPaymentError(PaymentError.InvalidStatus(listOf(StatusCheck.UNSUPPORTED_SDK_VERSION)))
            return
        }

        if (!isAppInstalled()) {
            listener.onPaymentError(PaymentError.InvalidStatus(listOf(StatusCheck.NOT_INSTALLED)))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // The third argument is null because a purchase has no earlier transaction; refund
            // fills that slot instead. The trailing lambda gives sendPayment a blurred screenshot
            // of the activity's root view, and sendPayment decides when to call it, so the
            // activity's window must still exist at that moment.
            val response =
                hiddenAppServiceCommunication.sendPayment(
                    "purchase",
                    amount,
                    null,
                    customerReferenceNumber
                ) {
                    val rootView: View = activity.window.decorView.rootView

                    rootView.takeBlurredScreenshot()
                }

            handlePaymentResponse(listener, response)
        }
    }

    // This mirrors purchase, except that the command name is "refund" and transactionId takes the
    // slot that purchase leaves null.
    fun refund(
        activity: Activity,
        amount: Long,
        transactionId: String,
        customerReferenceNumber: String,
        listener: PaymentListener
    ) {
        if (!isSdkVersionSupported()) {
            listener.onPaymentError(PaymentError.InvalidStatus(listOf(StatusCheck.UNSUPPORTED_SDK_VERSION)))
            return
        }

        if (!isAppInstalled()) {
            listener.onPaymentError(PaymentError.InvalidStatus(listOf(StatusCheck.NOT_INSTALLED)))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // sendPayment itself returns the reply, so there is no separate channel read as with
            // the other commands.
            val response =
                hiddenAppServiceCommunication.sendPayment(
                    "refund",
                    amount,
                    transactionId,
                    customerReferenceNumber
                ) {
                    val rootView: View = activity.window.decorView.rootView

                    rootView.takeBlurredScreenshot()
                }

            handlePaymentResponse(listener, response)
        }
    }

    fun reconcile(listener: ReconcileListener) {
        if (!isSdkVersionSupported()) {
            listener.onReconcileFailed(ReconcileError.InvalidStatus(listOf(StatusCheck.UNSUPPORTED_SDK_VERSION)))
            return
        }

        if (!isAppInstalled()) {
            listener.onReconcileFailed(ReconcileError.InvalidStatus(listOf(StatusCheck.NOT_INSTALLED)))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // The command is sent first, and then the first value on reconcileChannel is taken as
            // the reply.
            hiddenAppServiceCommunication.send(TransactionType.RECONCILE)

            handleReconcileResponse(listener, hiddenAppServiceCommunication.reconcileChannel.receiveAsFlow().first())
        }
    }

    fun logout(listener: LogoutListener) {
        if (!isSdkVersionSupported()) {
            listener.onLogoutFailed(LogoutError.InvalidStatus(listOf(StatusCheck.UNSUPPORTED_SDK_VERSION)))
            return
        }

        if (!isAppInstalled()) {
            listener.onLogoutFailed(LogoutError.InvalidStatus(listOf(StatusCheck.NOT_INSTALLED)))
            return
        }

        // Logout waits on logoutChannel; a reply left there by an earlier call would be taken as
        // this one's.
        CoroutineScope(Dispatchers.IO).launch {
            // The send must happen before the wait on the next line, because the reply is produced
            // by this command.
            hiddenAppServiceCommunication.send(TransactionType.LOGOUT)
            handleLogoutResponse(listener, hiddenAppServiceCommunication.logoutChannel.receiveAsFlow().first())
        }

    }

    // VERSION_CODES.O is API level 26, so a device on level 25 fails this check and level 26
    // passes.
    private fun isSdkVersionSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    private fun isAppInstalled(): Boolean {
        return try {
            // getPackageInfo with flags 0 just looks up the package. It throws
            // NameNotFoundException when the package is absent, and that becomes false. Any other
            // exception is not caught and goes back to the public method that called this.
            context.packageManager.getPackageInfo("io.weldaria.weldaria", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

}
