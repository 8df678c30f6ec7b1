/*
 * Checks how the response handlers turn a reply Bundle from the payment app into a single listener
 * answer. That covers the order in which login flags take precedence, the health-code table,
 * payment result codes, and the update and reconcile failure paths. Each case builds a Bundle with
 * bundle, passes it to a handler, and uses Recorder.next to wait for the answer that the handler's
 * Job records.
 */
package io.weldaria.sdk

import android.os.Bundle
import io.weldaria.sdk.data.models.TransactionReceipt
import io.weldaria.sdk.utils.enums.LoginError
import io.weldaria.sdk.utils.enums.PaymentError
import io.weldaria.sdk.utils.enums.ReconcileError
import io.weldaria.sdk.utils.enums.StatusCheck
import io.weldaria.sdk.utils.enums.UpdateConfigError
import java.net.URLEncoder
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules by which the payment app's replies become listener answers. */
@RunWith(RobolectricTestRunner::class)
class ResultHandlingTest {
    private val listener = Recorder()

    /**
     * Only Boolean, Int, String and IntArray values are put into the Bundle. A value of any other
     * type is silently left out.
     */
    private fun bundle(vararg entries: Pair<String, Any>) = Bundle().apply {
        entries.forEach { (key, value) ->
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is String -> putString(key, value)
                is IntArray -> putIntArray(key, value)
            }
        }
    }

    /**
     * The handler returns a Job, and next keeps running the looper until that job has recorded its
     * answer.
     */
    private fun answer(handler: (Bundle) -> Job, vararg entries: Pair<String, Any>) =
        listener.next { handler(bundle(*entries)) }

    private val notAuthenticated = listOf(StatusCheck.NOT_AUTHENTICATED)

    @Test
    fun loginPrecedence() {
        val login = { b: Bundle -> handleLoginResponse(listener, b) }
        val failed = { error: LoginError -> "onLoginFailed" to error }
        // isLoginSucceed outranks alreadyLoggedIn, which outranks invalidArgs, which outranks
        // serverMessage.
        assertEquals("onLoginSucceed" to null, answer(login, "isLoginSucceed" to true, "alreadyLoggedIn" to true))
        assertEquals(failed(LoginError.AlreadyLogged), answer(login, "alreadyLoggedIn" to true, "invalidArgs" to true))
        assertEquals(failed(LoginError.InvalidArgs), answer(login, "invalidArgs" to true, "serverMessage" to "no"))
        // A non-blank serverMessage outranks health codes.
        assertEquals(failed(LoginError.ErrorMessage("no")), answer(login, "serverMessage" to "no", "healthCheckErrors" to intArrayOf(1)))
        // The blank message " " falls through to the health codes, where code 1 gives
        // NOT_AUTHENTICATED.
        assertEquals(failed(LoginError.InvalidStatus(notAuthenticated)), answer(login, "serverMessage" to " ", "healthCheckErrors" to intArrayOf(1)))
        // When none of the health codes name a status, the result is Unexpected.
        assertEquals(failed(LoginError.Unexpected), answer(login, "healthCheckErrors" to intArrayOf(0, 12)))
    }

    @Test
    fun healthCodes() {
        val known = ("NOT_AUTHENTICATED UNSUPPORTED_DEVICE UPDATED_REQUIRED TERMINAL_UPDATING TERMINAL_RECONCILING NFC_DISABLED " +
            "NFC_NOT_FOUND LOCATION_MISSING CONNECTIVITY_UNAVAILABLE NOT_SECURE DEV_MODE_ON").split(" ").map(StatusCheck::valueOf)
        // The 13 codes 0 to 12 yield the eleven listed statuses in order, so codes 0 and 12 name
        // none.
        assertEquals(known, IntArray(13) { it }.getHealthCheckErrors())
        // An array made only of codes that name nothing gives null, not an empty list.
        assertNull(intArrayOf(0, 12).getHealthCheckErrors())
        val check = { b: Bundle -> handleCheckStatusResponse(listener, b) }
        assertEquals("onStatusEvaluated" to listOf(StatusCheck.READY), answer(check))
        // Both a missing key and code 12 alone are evaluated as READY.
        assertEquals("onStatusEvaluated" to listOf(StatusCheck.READY), answer(check, "healthCheckErrors" to intArrayOf(12)))
        assertEquals("onStatusEvaluated" to notAuthenticated, answer(check, "healthCheckErrors" to intArrayOf(1, 12)))
    }

    @Test
    fun paymentResultCodes() {
        val pay = { b: Bundle -> handlePaymentResponse(listener, b) }
        val error = { e: PaymentError -> "onPaymentError" to e }
        assertEquals(error(PaymentError.Unexpected), answer(pay, "paymentResultCode" to 1))
        // Code 2 carries health codes. If none of them names a status, as with [12] on the next
        // line, the result is Unexpected instead.
        assertEquals(error(PaymentError.InvalidStatus(notAuthenticated)), answer(pay, "paymentResultCode" to 2, "healthCheckErrors" to intArrayOf(1)))
        assertEquals(error(PaymentError.Unexpected), answer(pay, "paymentResultCode" to 2, "healthCheckErrors" to intArrayOf(12)))
        assertEquals("onPaymentReceiptClosed" to null, answer(pay, "paymentResultCode" to 99))
        val receipt = URLEncoder.encode(javaClass.getResource("/receipt.json")!!.readText(), "UTF-8")
        // The receipt JSON arrives URL-encoded, and the handler decodes and parses it into a
        // TransactionReceipt.
        val approved = answer(pay, "paymentResultCode" to 100, "paymentResultJson" to receipt)
        assertEquals("onPaymentApproved" to "T-42", approved.first to (approved.second as TransactionReceipt).tid)
        // Code 101 reports a decline. JSON that cannot be parsed still declines, just with a null
        // receipt.
        assertEquals("onPaymentDeclined" to null, answer(pay, "paymentResultCode" to 101, "paymentResultJson" to "%7Bnot json"))
        assertEquals(error(PaymentError.PaymentCancelled), answer(pay, "paymentResultCode" to 102))
        assertEquals(error(PaymentError.PaymentTryAnotherCard), answer(pay, "paymentResultCode" to 103))
        assertEquals(error(PaymentError.PaymentProcessingError), answer(pay, "paymentResultCode" to 104))
        assertEquals(error(PaymentError.PaymentNetworkError), answer(pay, "paymentResultCode" to 105))
        // A bundle with no result code at all is Unexpected.
        assertEquals(error(PaymentError.Unexpected), answer(pay))
    }

    @Test
    fun updateConfigAndReconcileFailures() {
        val update = { b: Bundle -> handleUpdateConfigResponse(listener, b) }
        val updateFailed = { e: UpdateConfigError -> "onUpdateFailed" to e }
        // The success flag wins even when a serverMessage is also present.
        assertEquals("onUpdateSucceed" to null, answer(update, "isLoadConfigSucceed" to true, "serverMessage" to "no"))
        assertEquals(updateFailed(UpdateConfigError.ErrorMessage("no")), answer(update, "serverMessage" to "no", "healthCheckErrors" to intArrayOf(1)))
        // An empty message falls through to the health codes, just as a blank one does.
        assertEquals(updateFailed(UpdateConfigError.InvalidStatus(notAuthenticated)), answer(update, "serverMessage" to "", "healthCheckErrors" to intArrayOf(1)))
        assertEquals(updateFailed(UpdateConfigError.Unexpected), answer(update, "healthCheckErrors" to intArrayOf(0)))

        val reconcile = { b: Bundle -> handleReconcileResponse(listener, b) }
        val reconcileFailed = { e: ReconcileError -> "onReconcileFailed" to e }
        assertEquals("onReconcileSucceed" to null, answer(reconcile, "isReconcileSucceed" to true, "serverMessage" to "no"))
        assertEquals(reconcileFailed(ReconcileError.ErrorMessage("no")), answer(reconcile, "serverMessage" to "no", "healthCheckErrors" to intArrayOf(1)))
        assertEquals(reconcileFailed(ReconcileError.InvalidStatus(notAuthenticated)), answer(reconcile, "serverMessage" to " ", "healthCheckErrors" to intArrayOf(1)))
        // An empty bundle makes reconcile fail as Unexpected.
        assertEquals(reconcileFailed(ReconcileError.Unexpected), answer(reconcile))
    }
}
