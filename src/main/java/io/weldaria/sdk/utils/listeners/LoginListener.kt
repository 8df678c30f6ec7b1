package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.LoginError

/**
 * Weldaria Login listener
 * @see WeldaRiaResultListener
 */
interface LoginListener : WeldaRiaResultListener {
    /**
     * Raised when Weldaria terminal SDK login success
     */
    fun onLoginSucceed()

    /**
     * Raised when Weldaria terminal SDK login fails
     * @param loginError if happened exception error of type [LoginError]
     */
    fun onLoginFailed(loginError: LoginError)
}
