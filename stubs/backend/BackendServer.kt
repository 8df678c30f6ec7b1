/*
 * Replacement for the SDK's backend (https://staging-api.example), which can't be had here: a small
 * server on 127.0.0.1 built on okhttp's mockwebserver. It serves the paths of network/ServiceApi.kt
 * and the APK file that the install URL points at. Point the SDK at it with the system property
 * weldaria.baseUrl = url("/").
 */
package backend

import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class BackendServer : AutoCloseable {

    private val server = MockWebServer()

    /** The payment app's APK that the server hands out: a zip holding a manifest entry. */
    val apk: ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write("<manifest package=\"io.weldaria.weldaria\"/>".toByteArray())
        }
    }.toByteArray()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when ("${request.method} ${request.path}") {
                "POST /cashiers/login/sdk/test" -> login(request.body.readUtf8())
                "GET /cashiers/install/url" ->
                    json(200, """{"url":"${url("/files/$APK_NAME.apk")}","name_file":"$APK_NAME"}""")
                "GET /files/$APK_NAME.apk" -> MockResponse().setBody(Buffer().write(apk))
                    .setHeader("Content-Type", "application/vnd.android.package-archive")
                else -> json(404, """{"message":"Not found"}""")
            }
        }
        server.start()
    }

    fun url(path: String): HttpUrl = server.url(path)

    /** A demo login: the token is an unsigned JWT whose payload names the terminal. */
    private fun login(body: String): MockResponse {
        val terminalId = runCatching { Json.decodeFromString<JsonObject>(body)["terminal_id"]?.jsonPrimitive?.content }.getOrNull()
        if (terminalId.isNullOrBlank()) return json(400, """{"message":"terminal_id is required"}""")
        return json(200, """{"jwt":"${token(terminalId)}"}""")
    }

    override fun close() = server.shutdown()

    companion object {
        const val APK_NAME = "weldaria"

        fun token(terminalId: String): String {
            val encoder = Base64.getUrlEncoder().withoutPadding()
            val part = { json: String -> encoder.encodeToString(json.toByteArray()) }
            return part("""{"alg":"none"}""") + "." + part("""{"terminal_id":${Json.encodeToString(terminalId)}}""") + "."
        }

        private fun json(code: Int, body: String) =
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)
    }
}
