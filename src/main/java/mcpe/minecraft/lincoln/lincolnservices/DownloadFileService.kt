/*
 * A foreground Android service that downloads one URL into the app's external files directory and
 * reports back through a ResultReceiver. launchDownload sends an intent, and onStartCommand hands
 * it to onStartIntent, which claims the shared isLoading flag with compareAndSet before launching
 * the download on an IO coroutine scope. The download streams bytes to disk, sends progress codes
 * and then passes the file to onFileDownloaded, which gets a URI either from StorageAccessUtil or
 * from PacksSaver. Whatever the outcome, the download's finally block clears isLoading and stops
 * the service; an ACTION_CANCEL intent cancels the running job instead.
 */
package mcpe.minecraft.lincoln.lincolnservices

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import mcpe.minecraft.lincoln.R
import mcpe.minecraft.lincoln.lincolnutils.PacksSaver
import mcpe.minecraft.lincoln.lincolnutils.StorageAccessUtil

class DownloadFileService : Service() {
    private val mBinder: IBinder = LocalBinder()

    private val saver: PacksSaver by lazy {
        PacksSaver(application)
    }

    private val serviceJob = Job()
    /**
     * Built on serviceJob, so the cancel in onDestroy also ends every coroutine launched here,
     * downloadJob included.
     */
    var serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)
    /**
     * Kept so cancelDownload can notify the caller; being weak, sends are skipped once the
     * receiver has been collected.
     */
    private var currentReceiver: WeakReference<ResultReceiver>? = null

    inner class LocalBinder : Binder() {
        val service: DownloadFileService
            get() = this@DownloadFileService
    }

    override fun onCreate() {
        super.onCreate()
        // The service is started through startForegroundService, which expects startForeground
        // soon after, so the notification goes up as soon as the service is created.
        startWithNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every branch returns START_STICKY; an intent with a null action falls to the else
        // branch.
        return when (intent?.action) {
            ACTION_DOWNLOAD -> {
                onStartIntent(intent)
                START_STICKY
            }

            ACTION_CANCEL -> {
                cancelDownload()
                START_STICKY
            }

            else -> {
                super.onStartCommand(intent, flags, startId)
                START_STICKY
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    private fun handleNoCommandData() : Int{
        // A running download keeps the service alive; otherwise nothing else needs it, so it
        // stops.
        if (isLoading.get()) return START_NOT_STICKY
        stopService()
        return START_NOT_STICKY
    }

    @Suppress("SameParameterValue")
    private fun onStartIntent(
        intent: Intent
    ): Int {
        val url: String? = intent.getStringExtra(KEY_URL)
        if (url == null) return handleNoCommandData()
        val receiver: ResultReceiver? = intent.getParcelableExtra(KEY_LISTENER)
        if (receiver == null) return handleNoCommandData()
        val forceFileName: String? = intent.getStringExtra(KEY_FORCE_FILE_NAME)
        val copyToDownloads: Boolean = intent.getBooleanExtra(KEY_COPY_TO_DOWNLOAD, false)
        intent.putExtra(KEY_COPY_TO_DOWNLOAD, copyToDownloads)
        intent.putExtra(KEY_FORCE_FILE_NAME, forceFileName)
        // Only a request arriving while idle starts a download; a second request during a download
        // returns without sending anything to its receiver.
        if (isLoading.compareAndSet(false, true)) {
            startWithNotification()
            currentReceiver = WeakReference(receiver)
            receiver.send(CODE_START, Bundle())
            // This coroutine only calls downloadFile, which launches the real work as downloadJob
            // and returns at once.
            serviceScope.launch {
                downloadFile(url, WeakReference(receiver), forceFileName, copyToDownloads)
            }
            return START_REDELIVER_INTENT
        }
        return START_NOT_STICKY
    }

    @Suppress("deprecation")
    private fun startWithNotification() {
        createNotificationChannel()
        startForeground(ONGOING_NOTIFICATION_ID, buildDefaultNotification())
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; earlier versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            DOWNLOAD_NOTIFICATION_CHANNEL_ID, DOWNLOAD_NOTIFICATION_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    private fun buildDefaultNotification(): Notification {
        return NotificationCompat.Builder(this, DOWNLOAD_NOTIFICATION_CHANNEL_ID)
            .setContentTitle(TITLE)
            .setContentText(CONTENT)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .build()
    }

    private fun stopService() {
        stopForeground(true)
        stopSelf()
    }

    override fun onDestroy() {
        serviceJob.cancel()
        stopForeground(true)
        super.onDestroy()
    }

    private var downloadJob: Job? = null

    private fun cancelDownload() {
        // The read loop checks isActive after each read, so it stops at the next chunk and skips
        // onFileDownloaded; the caller gets CODE_CANCEL from here.
        downloadJob?.cancel(CancellationException("Download cancelled by user."))
        isLoading.set(false)
        currentReceiver?.get()?.send(CODE_CANCEL, Bundle())
        downloadJob = null
        // Stopping leads to onDestroy, which cancels serviceJob as well.
        stopSelf()
    }

    private fun downloadFile(
        urlToDownload: String,
        receiver: WeakReference<ResultReceiver>,
        forceFileName: String? = null,
        copyToDownloads: Boolean
    ) {
        downloadJob = serviceScope.launch {
            var input: InputStream? = null
            var output: FileOutputStream? = null
            try {
                val url = URL(urlToDownload)
                val connection = url.openConnection()
                // Ten seconds each for connecting and for every read; a timeout raises an
                // IOException and ends as CODE_ERROR.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                val fileLength = connection.contentLength.toLong()
                // download the file
                input = BufferedInputStream(connection.getInputStream(), DEFAULT_BUFFER_SIZE)
                val fileName: String =
                    forceFileName ?: urlToDownload.substring(urlToDownload.lastIndexOf('/') + 1)
                // Throws IOException if the name would place the file outside the base directory.
                val dstFile = resolveInBaseDir(application.getExternalFilesDir(null), fileName)
                output = FileOutputStream(dstFile)
                val data = ByteArray(1024)
                var total: Long = 0
                var count: Int
                // Each read fills up to 1024 bytes of data; -1 marks the end of the stream.
                while (input.read(data).also { count = it } != -1) {
                    if (!isActive) break
                    total += count.toLong()
                    // publishing the progress....
                    if (fileLength > 0) { // only if total length is known
                        // Multiplying as Long keeps files over about 21 MB from overflowing; for
                        // example 512 of 2048 bytes gives 25.
                        val progress = (total * 100 / fileLength).toInt()
                        receiver.get()?.send(CODE_UPDATE_PROGRESS, Bundle().also {
                            it.putInt(
                                RECEIVER_KEY_PROGRESS, progress
                            )
                        })
                    }
                    output.write(data, 0, count)
                }
                // execute if job is still active
                if (isActive) {
                    // Skipped after a cancel, so no URI or completion is sent for a partial file.
                    onFileDownloaded(dstFile, fileName, copyToDownloads, receiver)
                }
                output.flush()
                output.close()
                input.close()
            } catch (e: IOException) {
                e.printStackTrace()
                receiver.get()?.send(CODE_ERROR, Bundle().also {
                    it.putString(
                        RECEIVER_KEY_ERROR_MESSAGE,
                        applicationContext.getString(R.string.download_failed_server_issues)
                    )
                })
            } catch (e: CancellationException) {
                receiver.get()?.send(CODE_CANCEL, Bundle())
            } finally {
                // Closed here too, so an exception after opening them does not leak the streams.
                output?.close()
                input?.close()
                // Reset on every exit path, so a later request can pass the compareAndSet in
                // onStartIntent, and the service and its notification end with the download.
                isLoading.set(false)
                stopService()
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks: with base /data/files, "../x" becomes /data/x,
     * which lacks the prefix "/data/files/" and is rejected.
     */
    private fun resolveInBaseDir(baseDir: File?, fileName: String): File {
        val file = File(baseDir, fileName)
        // A null base directory falls back to the canonical current working directory.
        val basePath = (baseDir ?: File("")).canonicalPath
        // The trailing separator stops a sibling such as /data/files2 from matching /data/files.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (!file.canonicalPath.startsWith(prefix)) {
            throw IOException("Invalid file name: $fileName")
        }
        return file
    }

    private fun onFileDownloaded(
        file: File, fileName: String, copyToDownloads: Boolean,
        receiver: WeakReference<ResultReceiver>
    ) {
        val mimeType = if (fileName.endsWith("png")) {
            "image/*"
        } else {
            "application/octet-stream"
        }

        // Either branch may yield a null URI, which is handled below.
        val uri: Uri? = if (copyToDownloads) {
            StorageAccessUtil.copyFileToDownloads(
                application, mimeType,
                file, fileName, subfolderPath = ""
            )
        } else {
            saver.getFileUri(file, application)
        }

        val onComplete = Bundle().apply {
            putParcelable(RECEIVER_KEY_URI, uri)
            putString(RECEIVER_KEY_MIMETYPE, mimeType)
        }
        // A missing URI is reported as a cancel, not as an error.
        if (uri == null) {
            receiver.get()?.send(CODE_CANCEL, Bundle())
        } else {
            receiver.get()?.send(CODE_COMPLETE, onComplete)
        }
    }

    companion object {
        const val KEY_LISTENER = "listener"
        const val KEY_URL = "url"
        const val KEY_FORCE_FILE_NAME = "forceFileName"
        const val KEY_COPY_TO_DOWNLOAD = "copyToDownloads"

        const val RECEIVER_KEY_PROGRESS = "progress"
        const val RECEIVER_KEY_MIMETYPE = "mimetype"
        const val RECEIVER_KEY_URI = "uri"
        const val RECEIVER_KEY_ERROR_MESSAGE = "errorMessage"

        const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "88154"
        const val DOWNLOAD_NOTIFICATION_CHANNEL_NAME = "MCPEDownloadFileChannel"

        private const val ACTION_DOWNLOAD = "ActionStart"
        const val ACTION_CANCEL = "ActionCancel"
        const val TITLE = "MCPE"
        const val CONTENT = "Downloading resource for Minecraft"

        /**
         * Sent as the ResultReceiver result code: START first, then any number of UPDATE_PROGRESS,
         * ending with COMPLETE, CANCEL or ERROR.
         */
        const val CODE_START = 9000
        const val CODE_UPDATE_PROGRESS = 9001
        const val CODE_CANCEL = 9002
        const val CODE_COMPLETE = 9003
        const val CODE_ERROR = 9004

        const val ONGOING_NOTIFICATION_ID = 10001

        /**
         * Lives in the companion, so it is shared by every service instance in the process and
         * keeps its value across onDestroy.
         */
        var isLoading: AtomicBoolean = AtomicBoolean(false)

        /**
         * Uses startForegroundService, which is why onCreate and onStartIntent call
         * startForeground.
         */
        fun launchDownload(
            activity: Activity,
            url: String,
            receiver: ResultReceiver,
            forceFileName: String? = null,
            copyToDownloads: Boolean
        ) {
            val startIntent = Intent(
                activity,
                DownloadFileService::class.java
            ).apply {
                action = ACTION_DOWNLOAD
                putExtra(KEY_URL, url)
                putExtra(KEY_COPY_TO_DOWNLOAD, copyToDownloads)
                putExtra(KEY_FORCE_FILE_NAME, forceFileName)
                putExtra(KEY_LISTENER, receiver)
                putExtra("type", "dataSync")
            }
            ContextCompat.startForegroundService(activity, startIntent)
        }
    }
}
