/*
 * Turns results from SDK requests, given either as an ApiResult or as a Bundle of known keys, into
 * calls on the matching listener. Each handler launches a coroutine on Dispatchers.Main and
 * returns its Job, so listener callbacks run on the main thread and not inside the handler call.
 * The Bundle handlers test flags in a fixed order and fall back to an Unexpected error when
 * nothing matches. Several handlers read the shared int array under "healthCheckErrors" through
 * getHealthCheckErrors to build StatusCheck lists. The payment handler also URL-decodes and parses
 * a JSON receipt.
 */
package io.weldaria.sdk

import android.os.Bundle
import io.weldaria.sdk.data.models.ResponseDemoLoginDto
import io.weldaria.sdk.data.models.ResponseInstallUrlDto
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import network.ApiResult
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * On success, installAction receives the file's URL and name and the listener gets no success
 * callback here, only onInstallationFailed on errors.
 */
internal fun handleInstallUrlResponse(
    listener: InstallationListener,
    response: ApiResult<ResponseInstallUrlDto>,
    installAction: (String, String) -> Unit
) = CoroutineScope(Dispatchers.Main).launch {
    // Empty and Loading results produce no listener call at all.
    when (response) {
        is ApiResult.Error -> listener.onInstallationFailed(InstallationError.NetworkError(response.requestException.message))
        is ApiResult.Success -> {
            // A Success whose items are null is reported as a failure with a fixed message.
            response.items?.let {
                installAction(it.url, it.name_file)
            } ?: run {
                listener.onInstallationFailed(InstallationError.NetworkError("server error: empty response!"))
            }
        }
        is ApiResult.Empty -> {
        }
        is ApiResult.Loading -> {
        }
    }
}


internal fun handleDemoSDKLoginResponse(
    listener: DemoSDKLoginListener,
    response: ApiResult<ResponseDemoLoginDto>
) = CoroutineScope(Dispatchers.Main).launch {
    when (response) {
        is ApiResult.Error -> listener.onError(DemoSdkLoginError.ErrorMessage(response.requestException.message))
        is ApiResult.Success -> {
            response.items?.let {
                // A null jwt is passed on as an empty string, so onSuccess can receive "".
                listener.onSuccess(it.jwt ?: "")
            } ?: run {
                listener.onError(DemoSdkLoginError.ErrorMessage("server error: empty response!"))
            }
        }
        is ApiResult.Empty -> {
        }
        is ApiResult.Loading -> {
        }
    }
}

internal fun handleLoginResponse(
    listener: LoginListener,
    bundle: Bundle
) = CoroutineScope(Dispatchers.Main).launch {
    // Only the first true branch of the when below counts, e.g. isLoginSucceed true together with
    // serverMessage "x" gives onLoginSucceed, and alreadyLoggedIn plus invalidArgs gives
    // AlreadyLogged.
    val isLoginSucceed = bundle.getBoolean("isLoginSucceed", false)
    val alreadyLoggedIn = bundle.getBoolean("alreadyLoggedIn", false)
    val invalidArgs = bundle.getBoolean("invalidArgs", false)
    val serverMessage = bundle.getString("serverMessage", null)
    // Null when the key is absent or every code in it is unrecognised.
    val healthCheckErrors = bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()

    when {
        isLoginSucceed -> listener.onLoginSucceed()
        alreadyLoggedIn -> listener.onLoginFailed(LoginError.AlreadyLogged)
        invalidArgs -> listener.onLoginFailed(LoginError.InvalidArgs)
        // A blank message such as "  " is skipped and the health-check errors are tried next.
        !serverMessage.isNullOrBlank() -> listener.onLoginFailed(
            LoginError.ErrorMessage(
                serverMessage
            )
        )

        healthCheckErrors != null -> listener.onLoginFailed(LoginError.InvalidStatus(healthCheckErrors))
        else -> listener.onLoginFailed(LoginError.Unexpected)
    }
}

internal fun handleLogoutResponse(
    listener: LogoutListener,
    bundle: Bundle
) = CoroutineScope(Dispatchers.Main).launch {
    val isLoggedOutSucceed = bundle.getBoolean("isLoggedOutSucceed", false)
    val notLoggedIn = bundle.getBoolean("notLoggedIn", false)
    // Success wins over notLoggedIn when both flags are set; neither set gives Unexpected.
    when {
        isLoggedOutSucceed -> listener.onLogoutSuccess()
        notLoggedIn -> listener.onLogoutFailed(LogoutError.AlreadyLoggedOut)
        else -> listener.onLogoutFailed(LogoutError.Unexpected)
    }
}

internal fun handleUpdateConfigResponse(
    listener: UpdateConfigListener,
    bundle: Bundle
) = CoroutineScope(Dispatchers.Main).launch {
    // The message and health-check keys are read only after this flag is false.
    val loadConfigSucceed = bundle.getBoolean("isLoadConfigSucceed", false)
    when {
        loadConfigSucceed -> listener.onUpdateSucceed()
        else -> {
            val serverMessage = bundle.getString("serverMessage", null)
            val healthCheckErrors =
                bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
            // A non-blank server message takes priority over health-check errors.
            when {
                !serverMessage.isNullOrBlank() -> listener.onUpdateFailed(
                    UpdateConfigError.ErrorMessage(
                        serverMessage
                    )
                )

                healthCheckErrors != null -> listener.onUpdateFailed(
                    UpdateConfigError.InvalidStatus(healthCheckErrors)
                )

                else -> listener.onUpdateFailed(UpdateConfigError.Unexpected)
            }
        }
    }
}

internal fun handleCheckStatusResponse(
    listener: CheckStatusListener,
    bundle: Bundle
) = CoroutineScope(Dispatchers.Main).launch {
    // READY is reported alone only when the array is missing or holds no recognised code, e.g.
    // [42] gives [READY] while [6] gives [NFC_DISABLED].
    val status =
        bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors() ?: listOf(StatusCheck.READY)

    listener.onStatusEvaluated(status)
}

// Unknown codes are skipped; an empty result is returned as null.
internal fun IntArray.getHealthCheckErrors(): List<StatusCheck>? =
    this.toList().mapNotNull { code ->
        when (code) {
            // Order of the input is kept: [3, 42, 6] becomes [UPDATED_REQUIRED, NFC_DISABLED].
            1 -> StatusCheck.NOT_AUTHENTICATED
            2 -> StatusCheck.UNSUPPORTED_DEVICE
            3 -> StatusCheck.UPDATED_REQUIRED
            4 -> StatusCheck.TERMINAL_UPDATING
            5 -> StatusCheck.TERMINAL_RECONCILING
            6 -> StatusCheck.NFC_DISABLED
            7 -> StatusCheck.NFC_NOT_FOUND
            8 -> StatusCheck.LOCATION_MISSING
            9 -> StatusCheck.CONNECTIVITY_UNAVAILABLE
            10 -> StatusCheck.NOT_SECURE
            11 -> StatusCheck.DEV_MODE_ON
            else -> null
        }
    }.ifEmpty { null }

internal fun handlePaymentResponse(
    listener: PaymentListener,
    bundle: Bundle
) = CoroutineScope(Dispatchers.Main).launch {
    // Called only for result codes 100 and 101.
    fun parseReceipt(bundle: Bundle): TransactionReceipt? {
        // Any exception from reading, URL-decoding or parsing is caught, so the receipt becomes
        // null rather than the coroutine failing.
        return try {
            val encodedJson = bundle.getString("paymentResultJson", "") ?: ""
            // ignoreUnknownKeys lets extra receipt fields through without failing, and isLenient
            // relaxes strict JSON syntax; the configuration is rebuilt on each call.
            val json = Json {
                isLenient = true
                ignoreUnknownKeys = true
            }
            // URL decoding turns escapes like %7B into { and + into a space before the JSON is
            // parsed.
            val decoded = URLDecoder.decode(encodedJson, StandardCharsets.UTF_8.name())
            json.decodeFromString<TransactionReceipt?>(decoded)
        } catch (e: Throwable) {
            null
        }
    }

    // A missing code defaults to -1, which reaches the else branch and reports Unexpected.
    val paymentResultCode = bundle.getInt("paymentResultCode", -1)
    when (paymentResultCode) {
        1 -> listener.onPaymentError(PaymentError.Unexpected)
        // Code 2 carries health-check errors; with no recognised code it falls back to Unexpected.
        2 -> {
            val healthCheckErrors =
                bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
            when {
                healthCheckErrors != null -> listener.onPaymentError(
                    PaymentError.InvalidStatus(
                        healthCheckErrors
                    )
                )

                else -> listener.onPaymentError(PaymentError.Unexpected)
            }
        }

        99 -> listener.onPaymentReceiptClosed()
        // Approved and declined both pass the receipt, which is null if parsing failed.
        100 -> listener.onPaymentApproved(parseReceipt(bundle))
        101 -> listener.onPaymentDeclined(parseReceipt(bundle))
        102 -> listener.onPaymentError(PaymentError.PaymentCancelled)
        103 -> listener.onPaymentError(PaymentError.PaymentTryAnotherCard)
        104 -> listener.onPaymentError(PaymentError.PaymentProcessingError)
        105 -> listener.onPaymentError(PaymentError.PaymentNetworkError)
        else -> listener.onPaymentError(PaymentError.Unexpected)
    }
}


internal fun handleReconcileResponse(
    listener: ReconcileListener,
    bundle: Bundle
) = CoroutineScope(Dispatchers.Main).launch {
    // Same order as the update-config handler: success flag, then non-blank server message, then
    // health-check errors, then Unexpected.
    val isReconcileSucceed = bundle.getBoolean("isReconcileSucceed", false)
    when {
        isReconcileSucceed -> listener.onReconcileSucceed()
        else -> {
            val serverMessage = bundle.getString("serverMessage", null)
            val healthCheckErrors =
                bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
            when {
                !serverMessage.isNullOrBlank() -> listener.onReconcileFailed(
                    ReconcileError.ErrorMessage(
                        serverMessage
                    )
                )

                healthCheckErrors != null -> listener.onReconcileFailed(
                    ReconcileError.InvalidStatus(healthCheckErrors)
                )

                else -> listener.onReconcileFailed(ReconcileError.Unexpected)
            }
        }
    }
}
