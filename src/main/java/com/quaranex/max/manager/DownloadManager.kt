/*
 * Receives download events as one listener object and forwards each to a callback registered under
 * the task's URL. Keys are plain strings, but lookup and removeListener use item.url, so a
 * callback fires only when its key is the URL. Two optional hooks run beside the per-URL
 * callbacks: addCallback when a task is preparing, and completeCallback, before the URL callback,
 * when one succeeds. initDownloadManager hands this object to CustomDownloadManager as its global
 * listener.
 */
package com.quaranex.max.manager

import com.jeffmony.downloader.listener.DownloadListener
import com.jeffmony.downloader.model.VideoTaskItem
import com.jeffmony.downloader.model.VideoTaskState

object DownloadManager : DownloadListener() {
    private val listener = mutableMapOf<String, (VideoTaskItem) -> Unit>()
    fun initDownloadManager() {
        CustomDownloadManager.setGlobalDownloadListener(this)
    }

    fun addListener(key: String, block: (VideoTaskItem) -> Unit) {
        // The first block stored for a key wins; later adds with the same key are ignored until
        // the entry is removed.
        if (!listener.containsKey(key))
            listener[key] = block
    }

    fun removeListener(item: VideoTaskItem) {
        listener.remove(item.url)
    }

    fun clearAllListener() = listener.clear()

    override fun onDownloadError(item: VideoTaskItem) {
        super.onDownloadError(item)
        item.let {
            listener[it.url]?.invoke(it)
        }
    }

    override fun onDownloadPause(item: VideoTaskItem) {
        super.onDownloadPause(item)
        item.let {
            listener[it.url]?.invoke(it)
        }
    }

    override fun onDownloadPending(item: VideoTaskItem) {
        super.onDownloadPending(item)
        item.let {
            listener[it.url]?.invoke(it)
        }
    }

    override fun onDownloadPrepare(item: VideoTaskItem) {
        super.onDownloadPrepare(item)
        item.let {
            listener[it.url]?.invoke(it)
            addCallback?.invoke(it)
        }
    }

    private var mLastProgressTimeStamp: Long = 0L
    override fun onDownloadProgress(item: VideoTaskItem) {
        super.onDownloadProgress(item)
        item.let {
            // Progress reports for a task already in the success state are dropped, so listeners
            // see no progress events after completion.
            if (it.taskState == VideoTaskState.SUCCESS) return
            val currentTimeStamp = System.currentTimeMillis()
            listener[it.url]?.invoke(it)
            mLastProgressTimeStamp = currentTimeStamp
        }
    }

    override fun onDownloadSuccess(item: VideoTaskItem) {
        super.onDownloadSuccess(item)
        completeCallback?.invoke(item)
        item.let {
            listener[it.url]?.invoke(it)
        }
    }

    var addCallback: ((item: VideoTaskItem) -> Unit)? = null
    var completeCallback: ((item: VideoTaskItem) -> Unit)? = null
}
