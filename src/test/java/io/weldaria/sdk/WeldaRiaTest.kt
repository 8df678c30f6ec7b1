package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.LoginError
import io.weldaria.sdk.utils.enums.StatusCheck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeldaRiaTest {

    @Test
    fun startsAnswersGuardsAndCloses() {
        val weldaRia = Host.startWeldaRia()
        val listener = Recorder()

        weldaRia.checkStatus(listener)
        weldaRia.login("jwt", listener)
        val notInstalled = listOf(StatusCheck.NOT_INSTALLED)
        assertEquals(listOf("onStatusEvaluated" to notInstalled, "onLoginFailed" to LoginError.InvalidStatus(notInstalled)), listener.answers)

        weldaRia.close()
        assertNull(weldaRia.checkStatus(listener))
        assertNull(weldaRia.login("jwt", listener))
        Host.idle()
        assertEquals(2, listener.answers.size)
    }
}
