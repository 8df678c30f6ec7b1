/*
 * Stand-in for a session of Android's package installer, where Robolectric's ShadowSession falls
 * short: its commit sends a bare intent with no EXTRA_STATUS. This one keeps what the app writes
 * and answers the commit as the platform does, with the status intent through the given
 * IntentSender: STATUS_SUCCESS for an APK (a zip archive holding AndroidManifest.xml), else
 * STATUS_FAILURE_INVALID with EXTRA_STATUS_MESSAGE. Registered for the tests in
 * robolectric.properties.
 */
package platform

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.ZipInputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller

@Implements(PackageInstaller.Session::class)
class PackageInstallerSession : ShadowPackageInstaller.ShadowSession() {

    private val written = ByteArrayOutputStream()

    @Implementation
    override fun openWrite(name: String, offsetBytes: Long, lengthBytes: Long): OutputStream = written

    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        val status = Intent()
        if (isApk(written.toByteArray())) {
            status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
        } else {
            status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_PARSE_FAILED_NOT_APK: no AndroidManifest.xml")
        }
        statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, status, null, null)
    }

    private fun isApk(bytes: ByteArray) = ZipInputStream(bytes.inputStream()).use { zip ->
        generateSequence { zip.nextEntry }.any { it.name == "AndroidManifest.xml" }
    }
}
