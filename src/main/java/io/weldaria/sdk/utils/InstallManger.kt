package io.weldaria.sdk.utils

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.net.toUri
import download.DownloadCompleteReceiver
import app.logging.DownloadProgressPoller
import io.weldaria.sdk.utils.enums.InstallationError
import io.weldaria.sdk.utils.listeners.InstallationListener
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InstallManger(
    private val context: Context,
    private val downloadUrl: String,
    private val apkName: String,
    val listener: InstallationListener
) {
    private val apkFileName = "$apkName.apk"

    init {
        pendingListener = listener
        installOrDownload()
    }


    private fun installOrDownload() {
        if (isApkDownloaded()) {
            installDownloadedApk()
        } else {
            // Call the onDownloadComplete function when the download
            // is finished

            val onDownloadComplete = { installDownloadedApk() }

            val request = DownloadManager.Request(Uri.parse(downloadUrl))
            request.setMimeType("application/vnd.android.package-archive")
            request.setTitle("hidden payment app")
            request.setDescription("File is downloading...")
            request.setDestinationInExternalFilesDir(context,
                Environment.DIRECTORY_DOWNLOADS, apkFileName)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = downloadManager.enqueue(request)
            listener.onDownloadStart()

            val downloadCompleteReceiver = DownloadCompleteReceiver(downloadId, onDownloadComplete)
            context.registerReceiver(downloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

            CoroutineScope(Dispatchers.IO).launch {
                DownloadProgressPoller(downloadManager, this@InstallManger,downloadId).poll()
            }

        }
    }

    private fun isApkDownloaded(): Boolean {
        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            apkFileName
        )
        return file.exists() && file.isFile
    }

    private fun installDownloadedApk() {

        listener.onInstallationStart()

        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            apkFileName
        )

        if (!isApkDownloaded()) {
            listener.onInstallationFailed(InstallationError.DownloadedFileNotFound)
            return
        }

        val packageInstaller =
            context.applicationContext.packageManager.packageInstaller
        val resolver = context.applicationContext.contentResolver
        val filePath = file.toUri()
        resolver.openInputStream(filePath)?.use { inputStream: InputStream ->
            val params =
                PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL
                )
            val sessionId = packageInstaller.createSession(params)
            val session = packageInstaller.openSession(sessionId)
            session.openWrite(apkName, 0, file.length()).use { out ->
                inputStream.copyTo(out)
                session.fsync(out)
            }
            val intent =
                Intent(context.applicationContext,
                    InstallReceiver::class.java)
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else PendingIntent.FLAG_UPDATE_CURRENT
            val pendingIntent =
                PendingIntent.getBroadcast(
                    context.applicationContext,
                    sessionId,
                    intent,
                    flags
                )
            session.commit(pendingIntent.intentSender)
            session.close()



        }
    }


    internal class InstallReceiver : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_PENDING_USER_ACTION)
            ) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    @Suppress("DEPRECATION")
                    val confirmationIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                    if (confirmationIntent == null) {
                        pendingListener?.onInstallationFailed(InstallationError.InstallFailed("Unexpected"))
                    } else {
                        context.startActivity(confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }

                PackageInstaller.STATUS_SUCCESS -> {

                    pendingListener?.onInstallationCompleted()
                }
                PackageInstaller.STATUS_FAILURE -> {
                    val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
                    pendingListener?.onInstallationFailed(InstallationError.InstallFailed(message))
                }

                PackageInstaller.STATUS_FAILURE_ABORTED -> {
                    val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
                    pendingListener?.onInstallationFailed(InstallationError.InstallFailed(message))
                }

                PackageInstaller.STATUS_FAILURE_BLOCKED -> {
                    val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
                    pendingListener?.onInstallationFailed(InstallationError.InstallFailed(message))
                }
                PackageInstaller.STATUS_FAILURE_CONFLICT -> {
                    val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
                    pendingListener?.onInstallationFailed(InstallationError.InstallFailed(message))
                }
                PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> {
                    val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
                    pendingListener?.onInstallationFailed(InstallationError.InstallFailed(message))
                }
                PackageInstaller.STATUS_FAILURE_INVALID -> {
                    val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
                    pendingListener?.onInstallationFailed(InstallationError.InstallFailed(message))
                }
                PackageInstaller.STATUS_FAILURE_STORAGE -> {
                    val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
                    pendingListener?.onInstallationFailed(InstallationError.InstallFailed(message))
                }
                else -> {
                    pendingListener?.onInstallationFailed(InstallationError.InstallFailed("Unexpected"))
                }
            }
        }
    }

    companion object {
        var pendingListener: InstallationListener? = null

    }
}
