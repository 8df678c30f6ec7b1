package io.weldaria.sdk

import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Environment
import backend.BackendServer
import io.weldaria.sdk.utils.InstallManger
import io.weldaria.sdk.utils.enums.DemoSdkLoginError
import io.weldaria.sdk.utils.enums.InstallationError
import java.io.File
import network.toError
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import platform.DownloadService
import retrofit2.HttpException
import retrofit2.Response

/** The backend's jobs, through WeldaRia with the backend's replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server and recorder.
     */
    private val backend = BackendServer()
    private val listener = Recorder()
    /**
     * Recomputed on each read. This is where the downloaded APK is expected, named after
     * BackendServer.APK_NAME.
     */
    private val apk get() = File(Host.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "${BackendServer.APK_NAME}.apk")

    /**
     * By default the library talks to this test's backend. Other tests pass the URL of a scripted
     * server instead.
     */
    private fun start(baseUrl: String = backend.url("/").toString()): WeldaRia {
        System.setProperty("weldaria.baseUrl", baseUrl)
        return Host.startWeldaRia(paymentAppInstalled = true)
    }

    @After
    fun stop() {
        // Cleared after each test so that a later test never picks up a URL from a server that is
        // already shut down.
        System.clearProperty("weldaria.baseUrl")
        backend.close()
    }

    @Test
    fun demoSdkLogin() {
        val weldaRia = start()
        // The expected jwt is built the same way the server builds it, from the terminal id "T-1".
        assertEquals("onSuccess" to BackendServer.token("T-1"), listener.next { weldaRia.demoSdkLogin("T-1", listener) })
    }

    @Test
    fun install() {
        val weldaRia = start()
        assertEquals("onDownloadStart" to null, listener.next { weldaRia.install(listener) })
        // The download completes in the background; its broadcast waits for the main looper.
        Host.awaitUntil(idle = false) { listener.answers.contains("onDownloadProgressChange" to 100) }
        listener.awaitInstallEnd()
        // Progress values must arrive in non-decreasing order.
        val progress = listener.answers.filter { it.first == "onDownloadProgressChange" }.map { it.second as Int }
        assertEquals(progress.sorted(), progress)
        val downloading = List(progress.size) { "onDownloadProgressChange" }
        // The full sequence is one onDownloadStart, then exactly as many progress answers as were
        // recorded, then the two installation answers, in that order.
        assertEquals(listOf("onDownloadStart") + downloading + listOf("onInstallationStart", "onInstallationCompleted"), listener.answers.map { it.first })
        assertArrayEquals(backend.apk, apk.readBytes())
    }

    @Test
    fun installOfADownloadedApkGoesStraightToInstalling() {
        val weldaRia = start()
        // With the file already in place, install skips downloading entirely, so its first answer
        // is onInstallationStart.
        apk.writeBytes(backend.apk)
        assertEquals("onInstallationStart" to null, listener.next { weldaRia.install(listener) })
        Host.awaitUntil { listener.answers.size == 2 }
        assertEquals("onInstallationCompleted" to null, listener.answers[1])
    }

    @Test
    fun aFailedDownloadEndsItsPolling() {
        // The first response is the install URL, and it points back at this same server. The
        // second response is a 404 for that file, so the download fails.
        val gone = MockWebServer().apply {
            enqueue(MockResponse().setBody("""{"url":"${url("/gone.apk")}","name_file":"gone"}"""))
            enqueue(MockResponse().setResponseCode(404))
        }
        val weldaRia = start(gone.url("/").toString())
        weldaRia.install(listener)
        listener.awaitInstallEnd()
        assertEquals("onInstallationFailed" to InstallationError.DownloadedFileNotFound, listener.answers.last())

        val polls = { listener.answers.count { it.first == "onDownloadProgressChange" } }
        // awaitUntil checks done before each step, so ticks reaches 51 after 50 steps of 10 ms
        // each. That is half a second of Robolectric clock.
        fun halfASecond() {
            var ticks = 0
            Host.awaitUntil { ++ticks > 50 }
        }
        halfASecond()
        val polled = polls()
        halfASecond()
        // An unchanged count across a second half-second shows that no progress polling goes on
        // after the failure.
        assertEquals(polled, polls())
        val downloads = Shadow.extract<DownloadService>(Host.app.getSystemService(DownloadManager::class.java))
        // Every cursor the download service handed out must have been closed by the end of the
        // polling.
        assertTrue(downloads.cursors.all { it.isClosed })
        gone.shutdown()
    }

    @Test
    fun backendErrors() {
        var weldaRia = start()
        val refused = DemoSdkLoginError.ErrorMessage("terminal_id is required")
        // A blank terminal id makes the backend answer 400, and its message comes back as
        // DemoSdkLoginError.ErrorMessage.
        assertEquals("onError" to refused, listener.next { weldaRia.demoSdkLogin(" ", listener) })

        val failing = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500).setBody("""{"message":"down"}""")) }
        weldaRia = start(failing.url("/").toString())
        val down = InstallationError.NetworkError("down")
        // A 500 response with a JSON message is reported as NetworkError carrying that message.
        assertEquals("onInstallationFailed" to down, listener.next { weldaRia.install(listener) })

        // Once the server is shut down the connection itself fails. Only the callback name is
        // checked, because the error's contents are not fixed here.
        failing.shutdown()
        weldaRia = start(failing.url("/").toString())
        assertEquals("onError", listener.next { weldaRia.demoSdkLogin("T-1", listener) }.first)
    }

    @Test
    fun toErrorMapping() {
        fun message(code: Int, body: String) =
            HttpException(Response.error<Unit>(code, body.toResponseBody())).toError().requestException.message
        // For each of these codes the message is read from the JSON body's "message" field.
        for (code in listOf(400, 401, 500, 501, 502, 503)) assertEquals("down", message(code, """{"message":"down"}"""))
        // A body that is not JSON yields an empty message.
        assertEquals("", message(400, "<html>"))
        // For 404 the body is not read. The message is the one Retrofit's Response.error puts on
        // its raw response.
        assertEquals("Response.error()", message(404, """{"message":"down"}"""))
    }

    @Test
    fun installReceiverBranches() {
        // The receiver answers whatever listener is in this static field, so it has to be set
        // before the first onReceive.
        InstallManger.pendingListener = listener
        val receiver = InstallManger.InstallReceiver()
        val status = { code: Int -> Intent().putExtra(PackageInstaller.EXTRA_STATUS, code) }

        receiver.onReceive(Host.app, status(PackageInstaller.STATUS_PENDING_USER_ACTION))
        // A pending-user-action status with no EXTRA_INTENT fails as InstallFailed("Unexpected").
        assertEquals("onInstallationFailed" to InstallationError.InstallFailed("Unexpected"), listener.answers.last())

        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        receiver.onReceive(Host.app, status(PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm))
        // With EXTRA_INTENT present, that intent is started as an activity and no answer is
        // recorded.
        assertEquals(confirm.action, shadowOf(Host.app).nextStartedActivity.action)

        receiver.onReceive(Host.app, status(PackageInstaller.STATUS_FAILURE).putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "no space"))
        assertEquals("onInstallationFailed" to InstallationError.InstallFailed("no space"), listener.answers.last())
        // Two answers in total confirms that the confirm branch recorded nothing.
        assertTrue(listener.answers.size == 2)
    }
}
