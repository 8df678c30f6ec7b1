package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.StatusCheck

/**
 * Weldaria status check listener; results arrive as a list of StatusCheck values.
 */
interface CheckStatusListener : WeldaRiaResultListener {

    fun onStatusEvaluated(status: List<StatusCheck>)

}
