/*
 * Reconcile failures: one singleton, a list of status checks, or a text message.
 */
package io.weldaria.sdk.utils.enums

sealed class ReconcileError {
    object Unexpected : ReconcileError()

    data class InvalidStatus(val status: List<StatusCheck>) : ReconcileError()

    data class ErrorMessage(val message: String) : ReconcileError()
}
