// Stand-in for PRDownloader (com.downloader): downloads a URL to a file through OkHttp on a
// background thread, with progress, pause and resume (HTTP Range) and cancel; callbacks come on the
// main thread. The file grows as "<fileName>.temp" and takes its name once complete.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

enum class Status { QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN }

class Progress(val currentBytes: Long, val totalBytes: Long)

/** Why a download failed: the HTTP [responseCode] (0 for a connection error) and a message. */
data class Error(val responseCode: Int, val message: String?)

fun interface OnStartOrResumeListener { fun onStartOrResume() }
fun interface OnPauseListener { fun onPause() }
fun interface OnCancelListener { fun onCancel() }
fun interface OnProgressListener { fun onProgress(progress: Progress) }

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

class DownloadRequestBuilder internal constructor(
    private val url: String,
    private val dirPath: String,
    private val fileName: String
) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class DownloadRequest internal constructor(val url: String, val dirPath: String, val fileName: String) {
    internal var onStartOrResume: OnStartOrResumeListener? = null
    internal var onPause: OnPauseListener? = null
    internal var onCancel: OnCancelListener? = null
    internal var onProgress: OnProgressListener? = null
    internal var listener: OnDownloadListener? = null
    @Volatile internal var status = Status.UNKNOWN
    /** Counts runs; a worker whose run is no longer current stops writing. Guarded by this. */
    internal var run = 0
    internal var call: Call? = null

    fun setOnStartOrResumeListener(l: OnStartOrResumeListener) = apply { onStartOrResume = l }
    fun setOnPauseListener(l: OnPauseListener) = apply { onPause = l }
    fun setOnCancelListener(l: OnCancelListener) = apply { onCancel = l }
    fun setOnProgressListener(l: OnProgressListener) = apply { onProgress = l }

    /** Queues the download and returns its id. */
    fun start(listener: OnDownloadListener): Int {
        this.listener = listener
        val id = PRDownloader.ids.incrementAndGet()
        PRDownloader.requests[id] = this
        PRDownloader.submit(this)
        return id
    }
}

object PRDownloader {
    internal val ids = AtomicInteger()
    internal val requests = ConcurrentHashMap<Int, DownloadRequest>()
    private val client by lazy { OkHttpClient() }
    private val executor = Executors.newCachedThreadPool { Thread(it, "PRDownloader").apply { isDaemon = true } }
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)

    @JvmStatic
    fun getStatus(downloadId: Int): Status = requests[downloadId]?.status ?: Status.UNKNOWN

    @JvmStatic
    fun pause(downloadId: Int) {
        val request = requests[downloadId] ?: return
        synchronized(request) {
            if (request.status != Status.QUEUED && request.status != Status.RUNNING) return
            request.run++
            request.status = Status.PAUSED
            request.call?.cancel()
        }
        handler.post { request.onPause?.onPause() }
    }

    /** Starts a paused or failed download again from the bytes already in its file. */
    @JvmStatic
    fun resume(downloadId: Int) {
        val request = requests[downloadId] ?: return
        synchronized(request) {
            if (request.status != Status.PAUSED && request.status != Status.FAILED) return
        }
        submit(request)
    }

    @JvmStatic
    fun cancel(downloadId: Int) {
        val request = requests.remove(downloadId) ?: return
        synchronized(request) {
            request.run++
            request.status = Status.CANCELLED
            request.call?.cancel()
            File(request.dirPath, request.fileName + ".temp").delete()
        }
        handler.post { request.onCancel?.onCancel() }
    }

    internal fun submit(request: DownloadRequest) {
        val run = synchronized(request) {
            request.status = Status.QUEUED
            ++request.run
        }
        executor.execute { download(request, run) }
    }

    private fun download(request: DownloadRequest, run: Int) {
        val temp = File(request.dirPath, request.fileName + ".temp")
        try {
            val call = synchronized(request) {
                if (request.run != run) return
                request.status = Status.RUNNING
                File(request.dirPath).mkdirs()
                val builder = Request.Builder().url(request.url)
                if (temp.length() > 0) builder.header("Range", "bytes=${temp.length()}-")
                client.newCall(builder.build()).also { request.call = it }
            }
            handler.post { request.onStartOrResume?.onStartOrResume() }
            call.execute().use { response ->
                // The range starts past the end: the file already holds every byte.
                if (response.code == 416 && temp.length() > 0) return@use
                if (!response.isSuccessful) {
                    fail(request, run, Error(response.code, response.message))
                    return
                }
                // A server that ignores the range sends the whole file again.
                var done = if (response.code == 206) temp.length() else 0L
                val body = response.body!!
                val total = body.contentLength().let { if (it < 0) -1 else it + done }
                FileOutputStream(temp, done > 0).use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(64 * 1024)
                    var lastPost = 0L
                    while (true) {
                        val read = input.read(buffer)
                        synchronized(request) {
                            if (request.run != run) return
                            if (read > 0) out.write(buffer, 0, read)
                        }
                        if (read < 0) break
                        done += read
                        val now = System.currentTimeMillis()
                        if (now - lastPost >= 100) {
                            lastPost = now
                            val progress = Progress(done, total)
                            handler.post { request.onProgress?.onProgress(progress) }
                        }
                    }
                }
                val progress = Progress(done, if (total < 0) done else total)
                handler.post { request.onProgress?.onProgress(progress) }
            }
            synchronized(request) {
                if (request.run != run) return
                val file = File(request.dirPath, request.fileName)
                file.delete()
                if (!temp.renameTo(file)) throw IOException("cannot rename $temp to $file")
                request.status = Status.COMPLETED
            }
            handler.post { request.listener?.onDownloadComplete() }
        } catch (e: IOException) {
            fail(request, run, Error(0, e.toString()))
        }
    }

    private fun fail(request: DownloadRequest, run: Int, error: Error) {
        synchronized(request) {
            if (request.run != run) return
            request.status = Status.FAILED
        }
        handler.post { request.listener?.onError(error) }
    }
}
