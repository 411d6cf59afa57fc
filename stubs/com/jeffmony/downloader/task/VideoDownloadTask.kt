// Stand-in for JeffMony VideoDownloader's VideoDownloadTask: the base of a download task.
package com.jeffmony.downloader.task

import com.jeffmony.downloader.listener.IDownloadTaskListener
import com.jeffmony.downloader.model.VideoTaskItem
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

abstract class VideoDownloadTask protected constructor(
    protected val mTaskItem: VideoTaskItem,
    headers: Map<String, String>?
) {
    protected lateinit var mDownloadTaskListener: IDownloadTaskListener
    protected val mDownloadLock = Any()
    protected var mDownloadFinished = false
    protected var mCurrentCachedSize = 0L
    protected var mLastCachedSize = 0L
    protected var mLastInvokeTime = 0L
    protected var mSpeed = 0f
    protected var mPercent = 0f

    /** The MD5 of the item's URL: the name of the task's folder and the prefix of its file. */
    protected val mSaveName: String =
        "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(mTaskItem.url.toByteArray())))
    protected val mSaveDir = File(saveRoot, mSaveName)

    fun setDownloadTaskListener(listener: IDownloadTaskListener) {
        mDownloadTaskListener = listener
    }

    abstract fun startDownload()
    abstract fun pauseDownload()
    abstract fun resumeDownload()

    protected fun notifyOnTaskPaused() {
        mDownloadTaskListener.onTaskPaused()
    }

    companion object {
        /** The folder holding every task's folder. */
        @JvmStatic
        var saveRoot = File(System.getProperty("java.io.tmpdir"), "VideoDownload")
    }
}
