/*
 * Payment failures: five stateless singletons, matched with `is` or ==, plus one status-list
 * variant.
 */
package io.weldaria.sdk.utils.enums

sealed class PaymentError {
    object PaymentCancelled : PaymentError()
    object PaymentProcessingError : PaymentError()
    object PaymentNetworkError : PaymentError()
    object PaymentTryAnotherCard : PaymentError()
    object Unexpected : PaymentError()

    data class InvalidStatus(val status: List<StatusCheck>) : PaymentError()
}
