package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.UpdateConfigError

/**
 * Weldaria update config listener
 * @see WeldaRiaResultListener
 */
interface UpdateConfigListener : WeldaRiaResultListener {
    /**
     * Raised when Weldaria terminal SDK update config success
     */
    fun onUpdateSucceed()

    /**
     * Raised when Weldaria terminal SDK update config declined
     * @param updateConfigError if happened exception error of type [UpdateConfigError]
     */
    fun onUpdateFailed(updateConfigError: UpdateConfigError)

}
