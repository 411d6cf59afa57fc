// Stand-in for JeffMony VideoDownloader's VideoTaskItem: the state of one download.
package com.jeffmony.downloader.model

class VideoTaskItem(var url: String) {
    var title: String? = null
    /** One of [VideoTaskState]. */
    var taskState = VideoTaskState.DEFAULT
    var percent = 0f
    var downloadSize = 0L
    var totalSize = 0L
    var fileName = ""
    var filePath = ""

    val isCompleted: Boolean get() = taskState == VideoTaskState.SUCCESS
}

object VideoTaskState {
    const val PENDING = -1
    const val DEFAULT = 0
    const val PREPARE = 1
    const val START = 2
    const val DOWNLOADING = 3
    const val SUCCESS = 5
    const val ERROR = 6
    const val PAUSE = 7
}
