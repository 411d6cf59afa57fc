// Stand-in for JeffMony VideoDownloader's VideoDownloadTask: the base of a download task, with the
// state its subclasses keep and the listener they report to.
package com.jeffmony.downloader.task

import com.jeffmony.downloader.listener.IDownloadTaskListener
import com.jeffmony.downloader.model.VideoTaskItem
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

abstract class VideoDownloadTask protected constructor(
    @JvmField protected val mTaskItem: VideoTaskItem,
    @JvmField protected val mHeaders: Map<String, String>?
) {
    protected lateinit var mDownloadTaskListener: IDownloadTaskListener
    @JvmField protected val mDownloadLock = Any()
    @JvmField protected var mDownloadFinished = false
    @JvmField protected var mCurrentCachedSize = 0L
    @JvmField protected var mLastCachedSize = 0L
    @JvmField protected var mLastInvokeTime = 0L
    @JvmField protected var mSpeed = 0f
    @JvmField protected var mPercent = 0f

    /** The MD5 of the item's URL: the name of the task's folder and the prefix of its file. */
    @JvmField protected val mSaveName: String =
        "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(mTaskItem.url.toByteArray())))
    @JvmField protected val mSaveDir = File(saveRoot, mSaveName)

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
        /** The folder holding every task's folder; the app's cache folder unless the app sets it. */
        @JvmStatic
        var saveRoot = File(System.getProperty("java.io.tmpdir") ?: ".", "VideoDownload")
    }
}
