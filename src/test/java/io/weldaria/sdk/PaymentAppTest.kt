/*
 * Exercises the payment app's operations through WeldaRia, with the payment app's BoundService
 * installed and bound by Host: status, login, config update, purchase, refund, reconcile and
 * logout. Each test starts logged out and calls logIn where it needs a logged-in terminal. Every
 * call goes through Recorder.next, which returns the first answer that arrives after the call, as
 * a (callback, value) pair.
 */
package io.weldaria.sdk

import android.app.Activity
import io.weldaria.sdk.data.models.TransactionReceipt
import io.weldaria.sdk.utils.enums.LoginError
import io.weldaria.sdk.utils.enums.LogoutError
import io.weldaria.sdk.utils.enums.ReconcileError
import io.weldaria.sdk.utils.enums.StatusCheck
import io.weldaria.sdk.utils.enums.UpdateConfigError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The payment app's jobs, through WeldaRia with the payment app's stand-in bound. */
@RunWith(RobolectricTestRunner::class)
class PaymentAppTest {
    /**
     * Property initializers run for every test, so each test gets a fresh WeldaRia, Recorder and
     * Activity.
     */
    private val weldaRia = Host.startWeldaRia(paymentAppInstalled = true)
    private val listener = Recorder()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun logIn() = assertEquals("onLoginSucceed" to null, listener.next { weldaRia.login("jwt", listener) })

    @Test
    fun checkStatus() {
        val notAuthenticated = "onStatusEvaluated" to listOf(StatusCheck.NOT_AUTHENTICATED)
        assertEquals(notAuthenticated, listener.next { weldaRia.checkStatus(listener) })
        logIn()
        assertEquals("onStatusEvaluated" to listOf(StatusCheck.READY), listener.next { weldaRia.checkStatus(listener) })
    }

    @Test
    fun login() {
        // A blank jwt is refused as InvalidArgs before any login state is involved.
        assertEquals("onLoginFailed" to LoginError.InvalidArgs, listener.next { weldaRia.login(" ", listener) })
        logIn()
        // A second login while already logged in fails as AlreadyLogged.
        assertEquals("onLoginFailed" to LoginError.AlreadyLogged, listener.next { weldaRia.login("jwt", listener) })
    }

    @Test
    fun updateConfig() {
        val notAuthenticated = UpdateConfigError.InvalidStatus(listOf(StatusCheck.NOT_AUTHENTICATED))
        assertEquals("onUpdateFailed" to notAuthenticated, listener.next { weldaRia.updateConfig(listener) })
        logIn()
        assertEquals("onUpdateSucceed" to null, listener.next { weldaRia.updateConfig(listener) })
    }

    private fun pay(): TransactionReceipt {
        // The amount is in minor units: 1250 comes back as "12.50".
        val (callback, receipt) = listener.next { weldaRia.purchase(activity, 1250, "order-7", listener) }
        assertEquals("onPaymentApproved", callback)
        return receipt as TransactionReceipt
    }

    @Test
    fun purchase() {
        logIn()
        val receipt = pay()
        assertEquals("12.50", receipt.amount_authorized.value)
        // The order reference given to purchase is returned as the receipt's
        // reference_retrieval_number.
        assertEquals("order-7", receipt.reference_retrieval_number)
        assertFalse(receipt.is_refunded)
    }

    @Test
    fun refund() {
        logIn()
        val paid = pay()
        val (callback, receipt) = listener.next { weldaRia.refund(activity, 1250, paid.uuid, "order-8", listener) }
        assertEquals("onPaymentApproved", callback)
        receipt as TransactionReceipt
        assertTrue(receipt.is_refunded)
        // A refund answers with the original payment's receipt, identified by the same uuid and
        // now marked refunded.
        assertEquals(paid.uuid, receipt.uuid)
    }

    @Test
    fun reconcile() {
        val refused = ReconcileError.ErrorMessage("Terminal is not logged in")
        // Reconcile before login fails with this message, not with an InvalidStatus error.
        assertEquals("onReconcileFailed" to refused, listener.next { weldaRia.reconcile(listener) })
        logIn()
        assertEquals("onReconcileSucceed" to null, listener.next { weldaRia.reconcile(listener) })
    }

    @Test
    fun logout() {
        logIn()
        assertEquals("onLogoutSuccess" to null, listener.next { weldaRia.logout(listener) })
        // Logging out twice fails the second time with AlreadyLoggedOut.
        assertEquals("onLogoutFailed" to LogoutError.AlreadyLoggedOut, listener.next { weldaRia.logout(listener) })
    }
}
