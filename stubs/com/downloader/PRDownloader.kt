// Stand-in for PRDownloader: downloads through OkHttp with progress, pause, resume (HTTP Range) and
// cancel; callbacks come on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * There is no QUEUED state, so a started request is RUNNING at once; PRDownloader's own Status
 * also has QUEUED.
 */
enum class Status { RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN }

class Progress(val currentBytes: Long, val totalBytes: Long)

/** [responseCode] is 0 for a connection error. */
data class Error(val responseCode: Int, val message: String?)

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

class DownloadRequest internal constructor(val url: String, val dirPath: String, val fileName: String) {
    internal var onStartOrResume: () -> Unit = {}
    internal var onPause: () -> Unit = {}
    internal var onCancel: () -> Unit = {}
    internal var onProgress: (Progress) -> Unit = {}
    internal var listener: OnDownloadListener? = null
    @Volatile internal var status = Status.UNKNOWN
    /** The current run's call: a response of an older call writes nothing. Guarded by this. */
    internal var call: Call? = null
    internal val temp get() = File(dirPath, "$fileName.temp")

    fun build() = this
    fun setOnStartOrResumeListener(l: () -> Unit) = apply { onStartOrResume = l }
    fun setOnPauseListener(l: () -> Unit) = apply { onPause = l }
    fun setOnCancelListener(l: () -> Unit) = apply { onCancel = l }
    fun setOnProgressListener(l: (Progress) -> Unit) = apply { onProgress = l }

    fun start(listener: OnDownloadListener): Int {
        this.listener = listener
        val id = PRDownloader.ids.incrementAndGet()
        PRDownloader.requests[id] = this
        PRDownloader.start(this)
        return id
    }
}

object PRDownloader {
    internal val ids = AtomicInteger()
    internal val requests = ConcurrentHashMap<Int, DownloadRequest>()
    private val client by lazy { OkHttpClient() }
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequest(url, dirPath, fileName)

    @JvmStatic
    fun getStatus(downloadId: Int): Status = requests[downloadId]?.status ?: Status.UNKNOWN

    @JvmStatic
    fun pause(downloadId: Int) {
        val request = requests[downloadId] ?: return
        synchronized(request) {
            if (request.status != Status.RUNNING) return
            stop(request, Status.PAUSED)
        }
        handler.post(request.onPause)
    }

    /** Starts a paused or failed download again from the bytes already in its file. */
    @JvmStatic
    fun resume(downloadId: Int) {
        val request = requests[downloadId] ?: return
        if (request.status == Status.PAUSED || request.status == Status.FAILED) start(request)
    }

    @JvmStatic
    fun cancel(downloadId: Int) {
        val request = requests.remove(downloadId) ?: return
        synchronized(request) {
            stop(request, Status.CANCELLED)
            request.temp.delete()
        }
        handler.post(request.onCancel)
    }

    private fun stop(request: DownloadRequest, status: Status) {
        request.status = status
        request.call?.cancel()
        request.call = null
    }

    internal fun start(request: DownloadRequest) {
        val call = synchronized(request) {
            request.status = Status.RUNNING
            File(request.dirPath).mkdirs()
            val builder = Request.Builder().url(request.url)
            if (request.temp.length() > 0) builder.header("Range", "bytes=${request.temp.length()}-")
            client.newCall(builder.build()).also { request.call = it }
        }
        handler.post(request.onStartOrResume)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = fail(request, call, Error(0, e.toString()))

            override fun onResponse(call: Call, response: Response) = try {
                save(request, call, response)
            } catch (e: IOException) {
                onFailure(call, e)
            }
        })
    }

    private fun save(request: DownloadRequest, call: Call, response: Response) {
        val temp = request.temp
        response.use {
            // The range starts past the end: the file already holds every byte.
            if (response.code == 416 && temp.length() > 0) return@use
            if (!response.isSuccessful) return fail(request, call, Error(response.code, response.message))
            // A server that ignores the range sends the whole file again.
            var done = if (response.code == 206) temp.length() else 0L
            val body = response.body!!
            val total = body.contentLength().let { if (it < 0) -1 else it + done }
            FileOutputStream(temp, done > 0).use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    synchronized(request) {
                        if (request.call !== call) return
                        if (read > 0) out.write(buffer, 0, read)
                    }
                    if (read < 0) break
                    done += read
                    Progress(done, total).let { handler.post { request.onProgress(it) } }
                }
            }
        }
        synchronized(request) {
            if (request.call !== call) return
            val file = File(request.dirPath, request.fileName)
            file.delete()
            if (!temp.renameTo(file)) throw IOException("cannot rename $temp to $file")
            request.status = Status.COMPLETED
        }
        handler.post { request.listener?.onDownloadComplete() }
    }

    private fun fail(request: DownloadRequest, call: Call, error: Error) {
        synchronized(request) {
            if (request.call !== call) return
            request.status = Status.FAILED
        }
        handler.post { request.listener?.onError(error) }
    }
}
