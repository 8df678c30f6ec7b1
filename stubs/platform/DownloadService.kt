/*
 * Stand-in for Android's download service, where Robolectric's ShadowDownloadManager falls short: it
 * never downloads and never broadcasts. This one fetches each enqueued URL into the request's
 * destination file on a worker thread, keeps bytes so far, total size (-1 until known, as the
 * platform reports) and status on the request, then broadcasts ACTION_DOWNLOAD_COMPLETE with
 * EXTRA_DOWNLOAD_ID. A query answers with the rows as they stood when it was made, as the platform's
 * cursor does (Robolectric's reads them live), and is kept in [cursors]. Registered for the tests in robolectric.properties.
 */
package platform

import android.app.DownloadManager
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import java.io.File
import java.util.Collections
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager

@Implements(DownloadManager::class)
class DownloadService : ShadowDownloadManager() {

    val cursors: MutableList<Cursor> = Collections.synchronizedList(mutableListOf())

    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        val id = super.enqueue(request)
        val download = Shadow.extract<ShadowDownloadManager.ShadowRequest>(request)
        download.totalSize = -1
        download.status = DownloadManager.STATUS_PENDING
        val app = RuntimeEnvironment.getApplication()
        thread {
            download.status = DownloadManager.STATUS_RUNNING
            val fetched = runCatching {
                OkHttpClient().newCall(Request.Builder().url(download.uri.toString()).build()).execute().use { response ->
                    check(response.isSuccessful) { "HTTP ${response.code}" }
                    val body = response.body!!
                    download.totalSize = body.contentLength()
                    File(download.destination.path!!).outputStream().use { out ->
                        val buffer = ByteArray(8192)
                        val input = body.byteStream()
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            download.bytesSoFar += read
                        }
                    }
                }
            }
            download.status = if (fetched.isSuccess) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        }
        return id
    }

    @Implementation
    override fun query(query: DownloadManager.Query): Cursor {
        val columns = arrayOf(
            DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
        )
        return super.query(query).use { live ->
            MatrixCursor(columns).apply {
                while (live.moveToNext()) addRow(columns.map {
                    val column = live.getColumnIndexOrThrow(it)
                    if (it == DownloadManager.COLUMN_STATUS) live.getInt(column).toLong() else live.getLong(column)
                })
            }
        }.also { cursors += it }
    }
}
