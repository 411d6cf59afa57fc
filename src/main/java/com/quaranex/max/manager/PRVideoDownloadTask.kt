/*
 * Runs a video task through PRDownloader while reporting to the task listener inherited from
 * VideoDownloadTask. The lazy downloadId does the setup: its first read, from startDownload,
 * pauseDownload, resumeDownload or cancel, names the file, builds the request, wires its listeners
 * and starts it. Progress callbacks update cached size, speed and percent, and completion goes
 * through notifyDownloadFinish.
 */
package com.quaranex.max.manager

import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.Status
import com.jeffmony.downloader.model.VideoTaskItem
import com.jeffmony.downloader.task.VideoDownloadTask

class PRVideoDownloadTask(taskItem: VideoTaskItem, headers: MutableMap<String, String>?) :
    VideoDownloadTask(taskItem, headers) {
    private var mTotalLength: Long

    init {
        // Seeded from the item so a resumed task reports the size and total already known.
        mCurrentCachedSize = taskItem.downloadSize
        mTotalLength = taskItem.totalSize
    }

    private val downloadId: Int by lazy {
        taskItem.fileName = mSaveName + getFilename(taskItem.url)
        taskItem.filePath = mSaveDir.absolutePath + "/" + taskItem.fileName
        PRDownloader.download(taskItem.url, mSaveDir.absolutePath, taskItem.fileName)
            .build()
            .setOnStartOrResumeListener {
                mDownloadTaskListener.onTaskStart(mTaskItem.url)
            }
            .setOnPauseListener {
                notifyOnTaskPaused()
            }
            .setOnCancelListener {
            }
            .setOnProgressListener {
                // Example: 25 of 200 bytes gives 12.5; an unknown total gives 0.
                val percent: Float = if (it.totalBytes > 0) (it.currentBytes * 100.0f) / it.totalBytes else 0f
                mCurrentCachedSize = it.currentBytes
                val curTime = System.currentTimeMillis()
                // Speed is recomputed only when bytes grew and time advanced; for example 50,000
                // new bytes over 500 ms gives 1000 * 50000 / 500 = 100,000 bytes per second.
                if (mCurrentCachedSize > mLastCachedSize && curTime > mLastInvokeTime) {
                    mSpeed =
                        1000 * (mCurrentCachedSize - mLastCachedSize).toFloat() / (curTime - mLastInvokeTime)
                }
                mDownloadTaskListener.onTaskProgress(
                    percent,
                    mCurrentCachedSize,
                    mTotalLength,
                    mSpeed
                )
                mPercent = percent
                mLastInvokeTime = curTime
                mLastCachedSize = mCurrentCachedSize
            }.start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    notifyDownloadFinish()
                }

                override fun onError(error: Error?) {
                    mDownloadTaskListener.onTaskFailed(Exception(error?.toString()))
                }
            })
    }

    fun notifyDownloadFinish() {
        // The lock and flag make onTaskFinished fire once, even when both the complete callback
        // and startDownload report the finish.
        synchronized(mDownloadLock) {
            if (!mDownloadFinished) {
                mDownloadTaskListener.onTaskFinished(mTotalLength)
                mDownloadFinished = true
            }
        }
    }

    fun cancel() {
        PRDownloader.cancel(downloadId)
    }

    override fun pauseDownload() {
        PRDownloader.pause(downloadId)
        notifyOnTaskPaused()
    }

    override fun resumeDownload() {
        PRDownloader.resume(downloadId)
    }

    override fun startDownload() {
        // If the item is not completed, reading downloadId here builds and starts the request
        // before its status is checked, and resume follows.
        if (mTaskItem.isCompleted || PRDownloader.getStatus(downloadId) == Status.COMPLETED) {
            notifyDownloadFinish()
        } else {
            PRDownloader.resume(downloadId)
        }
    }
}
