package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.LogoutError

/**
 * Weldaria Logout listener
 * @see WeldaRiaResultListener
 */
interface LogoutListener: WeldaRiaResultListener {
    /**
     * Raised when Weldaria terminal SDK logout success
     */
    fun onLogoutSuccess()

    /**
     * Raised when Weldaria terminal SDK logout fails
     * @param logoutError if happened exception error of type [LogoutError]
     */
    fun onLogoutFailed(logoutError: LogoutError)
}
