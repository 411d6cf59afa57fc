/*
 * Keeps an in-memory list of video downloads keyed by URL and runs one task per URL. startDownload
 * records the item, creates its task with a per-item listener and starts it. The task's callbacks
 * then update that item's fields and state and pass each change to the single global listener.
 * Pause and resume reach the task through the same URL key. Nothing is persisted, so the list
 * starts empty again in a new process.
 */
package com.quaranex.max.manager

import com.jeffmony.downloader.listener.DownloadListener
import com.jeffmony.downloader.listener.IDownloadTaskListener
import com.jeffmony.downloader.model.VideoTaskItem
import com.jeffmony.downloader.model.VideoTaskState
import com.jeffmony.downloader.task.VideoDownloadTask
import com.quaranex.max.MainApplication
import java.io.File

/** The file name at the end of the URL's path, without its query. */
fun getFilename(url: String): String = url.substringBefore('?').substringAfterLast('/')

/** One download task per episode URL; every state change goes to the global listener. */
object CustomDownloadManager {
    private val downloadDir = File(MainApplication.instance.filesDir, "download")
    // Insertion order is kept, so getDownloadList returns items in the order they were first
    // started.
    private val items = LinkedHashMap<String, VideoTaskItem>()
    private val tasks = HashMap<String, PRVideoDownloadTask>()
    private var globalListener: DownloadListener? = null

    init {
        // Runs on first use of the object, so saveRoot is set before any task is created.
        VideoDownloadTask.saveRoot = downloadDir
    }

    fun setGlobalDownloadListener(listener: DownloadListener) {
        globalListener = listener
    }

    fun getDownloadList(): List<VideoTaskItem> = items.values.toList()

    /** A URL already in the list is resumed instead. */
    fun startDownload(url: String, title: String) {
        if (items.containsKey(url)) return resume(url)
        val item = VideoTaskItem(url).also { it.title = title }
        items[url] = item
        notify(item, VideoTaskState.PENDING) { onDownloadPending(it) }
        val task = PRVideoDownloadTask(item, null)
        // The listener is attached before startDownload, so no early callback is lost.
        task.setDownloadTaskListener(TaskListener(item))
        tasks[url] = task
        notify(item, VideoTaskState.PREPARE) { onDownloadPrepare(it) }
        task.startDownload()
    }

    fun pause(url: String) {
        tasks[url]?.pauseDownload()
    }

    fun resume(url: String) {
        tasks[url]?.resumeDownload()
    }

    fun deleteAllVideoFiles() {
        tasks.values.forEach { it.cancel() }
        tasks.clear()
        items.clear()
        downloadDir.deleteRecursively()
    }

    private fun notify(item: VideoTaskItem, state: Int, event: DownloadListener.(VideoTaskItem) -> Unit) {
        // The state is set before the callback runs, so the listener reads the new state; with no
        // global listener the item is still updated.
        item.taskState = state
        globalListener?.event(item)
    }

    private class TaskListener(private val item: VideoTaskItem) : IDownloadTaskListener {
        /**
         * A start is reported as progress with DOWNLOADING, which also moves a paused item off
         * PAUSE so later progress is accepted again.
         */
        override fun onTaskStart(url: String) =
            notify(item, VideoTaskState.DOWNLOADING) { onDownloadProgress(it) }

        override fun onTaskProgress(percent: Float, cachedSize: Long, totalSize: Long, speed: Float) {
            // Progress read just before a pause can arrive after it; the task stays paused.
            if (item.taskState == VideoTaskState.PAUSE) return
            item.percent = percent
            item.downloadSize = cachedSize
            notify(item, VideoTaskState.DOWNLOADING) { onDownloadProgress(it) }
        }

        override fun onTaskPaused() = notify(item, VideoTaskState.PAUSE) { onDownloadPause(it) }

        override fun onTaskFailed(e: Throwable) = notify(item, VideoTaskState.ERROR) { onDownloadError(it) }

        override fun onTaskFinished(totalSize: Long) {
            item.percent = 100f
            // The size comes from the file on disk, not from the callback, and the downloaded size
            // is set equal to it.
            item.totalSize = File(item.filePath).length()
            item.downloadSize = item.totalSize
            notify(item, VideoTaskState.SUCCESS) { onDownloadSuccess(it) }
        }
    }
}
