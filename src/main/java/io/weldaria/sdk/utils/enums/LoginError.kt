/*
 * Login failures: three singletons and two variants carrying data.
 */
package io.weldaria.sdk.utils.enums

sealed class LoginError {
    object AlreadyLogged : LoginError()

    object InvalidArgs : LoginError()

    object Unexpected : LoginError()


    /**
     * Equality compares the status lists element by element, in order.
     */
    data class InvalidStatus(val status: List<StatusCheck>) : LoginError()

    data class ErrorMessage(val message: String) : LoginError()
}
