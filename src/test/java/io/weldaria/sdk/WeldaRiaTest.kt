/*
 * Covers WeldaRia's lifecycle. Without the payment app, calls are answered with NOT_INSTALLED, and
 * once closed they are refused. A second test starts with the payment app's connection held back
 * and checks that calls made before it connects are still answered, each after its own rebind.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.LoginError
import io.weldaria.sdk.utils.enums.StatusCheck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeldaRiaTest {

    @Test
    fun startsAnswersGuardsAndCloses() {
        val weldaRia = Host.startWeldaRia()
        val listener = Recorder()

        weldaRia.checkStatus(listener)
        weldaRia.login("jwt", listener)
        val notInstalled = listOf(StatusCheck.NOT_INSTALLED)
        // The answers are read without waiting, which shows that with no payment app both calls
        // answer at once, in call order. Login is refused with the same status list.
        assertEquals(listOf("onStatusEvaluated" to notInstalled, "onLoginFailed" to LoginError.InvalidStatus(notInstalled)), listener.answers)

        weldaRia.close()
        // After close, each call returns null.
        assertNull(weldaRia.checkStatus(listener))
        assertNull(weldaRia.login("jwt", listener))
        Host.idle()
        // Even after idling, the closed instance adds no answers.
        assertEquals(2, listener.answers.size)
    }

    @Test
    fun callsMadeBeforeThePaymentAppConnectsAreAllAnswered() {
        val weldaRia = Host.startWeldaRia(paymentAppInstalled = true, connected = false)
        val listener = Recorder()
        val bindings = shadowOf(Host.app).boundServiceConnections
        val bound = bindings.size

        // Each send fails for want of the payment app's messenger and binds again to resend once connected.
        weldaRia.checkStatus(listener)
        // idle is false so the main looper does not deliver the held-back connection. Each call
        // adds one more binding.
        Host.awaitUntil(idle = false) { bindings.size == bound + 1 }
        weldaRia.login("jwt", listener)
        Host.awaitUntil(idle = false) { bindings.size == bound + 2 }

        // Idling the looper now lets the connections complete, and both calls are answered. They
        // are compared as a set because their order is not fixed.
        Host.awaitUntil { listener.answers.size == 2 }
        assertEquals(setOf("onStatusEvaluated" to listOf(StatusCheck.NOT_AUTHENTICATED), "onLoginSucceed" to null), listener.answers.toSet())
    }
}
