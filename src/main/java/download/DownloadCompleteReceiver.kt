/*
 * Listens for DownloadManager's completion broadcast and calls the given callback only when the
 * broadcast carries this receiver's download id.
 */
package download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Runs [onDownloadComplete] when DownloadManager reports that the download [downloadId] finished.
 */
class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val onDownloadComplete: () -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the extra reads as -1L, so it is ignored unless downloadId is itself
        // -1L.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId) {
            onDownloadComplete()
        }
    }
}
