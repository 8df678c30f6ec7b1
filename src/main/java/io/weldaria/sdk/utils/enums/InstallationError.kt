/*
 * Installation failures: two variants carry a text, the other three are stateless singletons
 * compared by identity.
 */
package io.weldaria.sdk.utils.enums

sealed class InstallationError {
    data class InstallFailed(val error: String) : InstallationError()
    data class NetworkError(val message: String) : InstallationError()
    object AlreadyInstalled : InstallationError()
    object UnsupportedSdkVersion : InstallationError()
    object DownloadedFileNotFound : InstallationError()
}
