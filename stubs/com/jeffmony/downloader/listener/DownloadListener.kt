// Stand-in for JeffMony VideoDownloader's global and per-task listeners.
package com.jeffmony.downloader.listener

import com.jeffmony.downloader.model.VideoTaskItem

open class DownloadListener {
    open fun onDownloadPending(item: VideoTaskItem) {}
    open fun onDownloadPrepare(item: VideoTaskItem) {}
    open fun onDownloadProgress(item: VideoTaskItem) {}
    open fun onDownloadPause(item: VideoTaskItem) {}
    open fun onDownloadError(item: VideoTaskItem) {}
    open fun onDownloadSuccess(item: VideoTaskItem) {}
}

interface IDownloadTaskListener {
    fun onTaskStart(url: String)
    fun onTaskProgress(percent: Float, cachedSize: Long, totalSize: Long, speed: Float)
    fun onTaskPaused()
    fun onTaskFailed(e: Throwable)
    fun onTaskFinished(totalSize: Long)
}
