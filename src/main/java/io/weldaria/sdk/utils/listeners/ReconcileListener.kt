package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.ReconcileError

/**
 * Weldaria reconcile listener
 * @see WeldaRiaResultListener
 */
interface ReconcileListener : WeldaRiaResultListener {
    /**
     * Raised when Weldaria terminal SDK reconcile succeed
     */
    fun onReconcileSucceed()

    /**
     * Raised when Weldaria terminal SDK reconcile declined
     * @param reconcileError if happened exception error of type [ReconcileError]
     */
    fun onReconcileFailed(reconcileError: ReconcileError)
}
