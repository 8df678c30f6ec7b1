/*
 * Reports the progress of one DownloadManager download to the install listener as a whole
 * percentage, about every 100 ms, until the download finishes. Each pass opens a fresh cursor,
 * reads both byte counts and the status from it, and closes it before deciding whether to loop
 * again.
 */
package app.logging

import android.app.DownloadManager
import io.weldaria.sdk.utils.InstallManger
import kotlinx.coroutines.delay

/**
 * Polls total-size / bytes-so-far for [downloadId] until DownloadManager
 * marks the status as STATUS_SUCCESSFUL or STATUS_FAILED.
 */
internal class DownloadProgressPoller(
    private val downloadManager: DownloadManager,
    private val installManager: InstallManger,
    private val downloadId: Long
) {
    suspend fun poll() {
        while (true) {

            val cursor = downloadManager.query(
                DownloadManager.Query().setFilterById(downloadId)
            ).apply { moveToFirst() }

            val downloaded = cursor.getLong(
                cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            )
            val total = cursor.getLong(
                cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            )

            // Integer division truncates the result; for example, 512 of 2048 bytes gives 51200 /
            // 2048 = 25.
            val percent = downloaded*100/total
            installManager.listener.onDownloadProgressChange(percent.toInt())


            delay(100)

            // The status comes from the same cursor snapshot as the byte counts, so the last
            // percentage sent matches the state that ends the loop.
            val status =
                cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            cursor.close()
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) break
        }
    }
}
