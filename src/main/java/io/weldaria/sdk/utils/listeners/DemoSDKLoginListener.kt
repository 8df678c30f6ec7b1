package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.DemoSdkLoginError

/**
 * Weldaria demo SDK login listener; success yields a jwt string, failure a DemoSdkLoginError.
 */
interface DemoSDKLoginListener : WeldaRiaResultListener {
    fun onSuccess(jwt: String)
    fun onError(demoSdkLoginError: DemoSdkLoginError)
}
