package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.LoginError
import io.weldaria.sdk.utils.enums.StatusCheck
import io.weldaria.sdk.utils.listeners.CheckStatusListener
import io.weldaria.sdk.utils.listeners.LoginListener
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
        val answers = mutableListOf<Any>()
        val status = object : CheckStatusListener {
            override fun onStatusEvaluated(status: List<StatusCheck>) { answers.add(status) }
        }
        val login = object : LoginListener {
            override fun onLoginSucceed() { answers += "succeed" }
            override fun onLoginFailed(loginError: LoginError) { answers += loginError }
        }

        weldaRia.checkStatus(status)
        weldaRia.login("jwt", login)
        assertEquals(listOf(listOf(StatusCheck.NOT_INSTALLED), LoginError.InvalidStatus(listOf(StatusCheck.NOT_INSTALLED))), answers)

        weldaRia.close()
        assertNull(weldaRia.checkStatus(status))
        assertNull(weldaRia.login("jwt", login))
        assertEquals(2, answers.size)
    }
}
