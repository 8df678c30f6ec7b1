package io.weldaria.sdk.utils.listeners

/**
 * Weldaria result listener
 * @see PaymentListener
 * @see LogoutListener
 * @see LoginListener
 * @see UpdateConfigListener
 * @see ReconcileListener
 */
interface WeldaRiaResultListener
