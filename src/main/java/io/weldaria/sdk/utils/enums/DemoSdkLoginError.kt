/*
 * Demo-login failure: a list of failed status checks or a text message.
 */
package io.weldaria.sdk.utils.enums

sealed class DemoSdkLoginError {
    data class InvalidStatus(val status:List<StatusCheck>) : DemoSdkLoginError()

    data class ErrorMessage(val message:String) : DemoSdkLoginError()
}
