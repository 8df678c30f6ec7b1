/*
 * Config-update failures: one singleton, a text message, or a list of status checks.
 */
package io.weldaria.sdk.utils.enums

sealed class UpdateConfigError {
    object Unexpected : UpdateConfigError()
    data class ErrorMessage(val message: String) : UpdateConfigError()
    data class InvalidStatus(val status: List<StatusCheck>) : UpdateConfigError()
}
