package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.InstallationError

/**
 * Weldaria installation listener; download progress arrives as an Int, and failures as an
 * InstallationError.
 */
interface InstallationListener : WeldaRiaResultListener {

    fun onDownloadStart()

    fun onDownloadProgressChange(progress: Int)

    fun onInstallationStart()

    fun onInstallationCompleted()

    fun onInstallationFailed(installationError: InstallationError)
}
