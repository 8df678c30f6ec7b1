package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.data.models.TransactionReceipt
import io.weldaria.sdk.utils.enums.PaymentError

/**
 * Weldaria payment listener
 * @see WeldaRiaResultListener
 */
interface PaymentListener : WeldaRiaResultListener {

    /**
     * Raised when Weldaria terminal SDK transaction approved
     * @param result if it's success transaction of type [TransactionReceipt]
     */
    fun onPaymentApproved(result: TransactionReceipt?)

    /**
     * Raised when Weldaria terminal SDK transaction declined
     * @param result if it's success but declined transaction of type [TransactionReceipt]
     */
    fun onPaymentDeclined(result: TransactionReceipt?)

    /**
     * Raised when Weldaria terminal SDK transaction declined by the kernel
     */
    fun onPaymentDeclinedByKernel()

    /**
     * Raised when the payment fails with an error; no receipt is passed, only a PaymentError.
     */
    fun onPaymentError(errorType: PaymentError)

    /**
     * Raised when the payment receipt is closed; carries no data.
     */
    fun onPaymentReceiptClosed()

}
