/*
 * Logout failures: two singletons, or a list of status checks.
 */
package io.weldaria.sdk.utils.enums

sealed class LogoutError {
    object AlreadyLoggedOut : LogoutError()
    object Unexpected : LogoutError()

    data class InvalidStatus(val status: List<StatusCheck>) : LogoutError()
}
