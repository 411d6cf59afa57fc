/*
 * Lists the saved downloads and lets each row control its own task. The list is fetched once from
 * CustomDownloadManager and remembered, so tasks added later do not appear until the screen
 * composes anew. Each row follows its own state and progress through a DownloadManager listener
 * registered for its url. A tap hands the row's current state back to the screen, which chooses
 * between playing, resuming and pausing.
 */
package com.quaranex.max.ui.download

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.jeffmony.downloader.model.VideoTaskItem
import com.jeffmony.downloader.model.VideoTaskState
import com.quaranex.max.R
import com.quaranex.max.manager.CustomDownloadManager
import com.quaranex.max.manager.DownloadManager
import com.quaranex.max.ui.msg.HeaderPage
import com.quaranex.max.ui.player.LocalPlayActivity

/**
 * The downloads: a running one pauses when tapped, a paused or failed one resumes, and a finished
 * one plays in [LocalPlayActivity].
 */
@Composable
fun DownloadScreen(navController: NavHostController) {
    val context = LocalContext.current
    // remember without keys keeps this first list for as long as the screen stays in composition.
    val tasks = remember { CustomDownloadManager.getDownloadList() }
    HeaderPage("下载缓存", { navController.popBackStack() }) {
        // The empty text is drawn above the list, not in place of it; an empty LazyColumn adds
        // nothing visible below.
        if (tasks.isEmpty()) {
            Text(
                text = "暂无缓存",
                fontSize = 13.sp,
                color = Color(0xFF777777),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 40.dp)
            )
        }
        LazyColumn(modifier = Modifier.padding(horizontal = 15.dp)) {
            // Keying by url keeps each row's remembered state and listener with its download when
            // the order changes. LazyColumn rejects duplicate keys, so two tasks with the same url
            // cannot both be listed.
            items(tasks, key = { it.url }) { item ->
                DownloadItem(item) { state ->
                    when (state) {
                        // A finished task opens with its file path, title and url as the extras
                        // path, title and url.
                        VideoTaskState.SUCCESS -> context.startActivity(
                            Intent(context, LocalPlayActivity::class.java)
                                .putExtra("path", item.filePath)
                                .putExtra("title", item.title)
                                .putExtra("url", item.url)
                        )

                        // Every other state, including waiting and downloading, goes to pause; for
                        // example, a row showing 等待中 pauses when tapped.
                        VideoTaskState.PAUSE, VideoTaskState.ERROR -> CustomDownloadManager.resume(item.url)
                        else -> CustomDownloadManager.pause(item.url)
                    }
                }
            }
        }
    }
}

/** One download; its state and progress follow the download's events while it shows. */
@Composable
private fun DownloadItem(item: VideoTaskItem, onClick: (state: Int) -> Unit) {
    // Seeded from the task item, so the row shows its last known state before any event arrives;
    // the listener then overwrites both values.
    var state by remember { mutableIntStateOf(item.taskState) }
    var percent by remember { mutableFloatStateOf(item.percent) }
    // Keyed by url, so a row recomposed with another task drops the old listener and registers a
    // new one. onDispose also runs when the row leaves composition.
    DisposableEffect(item.url) {
        DownloadManager.addListener(item.url) {
            state = it.taskState
            percent = it.percent
        }
        onDispose { DownloadManager.removeListener(item) }
    }
    Column(
        modifier = Modifier
            .padding(top = 12.dp)
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.secondary, shape = RoundedCornerShape(5.dp))
            .clickable { onClick(state) }
            .padding(12.dp)
    ) {
        Text(text = item.title ?: item.url, fontSize = 14.sp)
        Spacer(modifier = Modifier.height(8.dp))
        // percent runs from 0 to 100 and the indicator expects 0 to 1, so 42.5 becomes 0.425.
        LinearProgressIndicator(
            progress = { percent / 100 },
            color = colorResource(R.color.first_color),
            modifier = Modifier.fillMaxWidth()
        )
        Text(
            text = when (state) {
                // toInt truncates, so 99.9 percent shows as 99%.
                VideoTaskState.START, VideoTaskState.DOWNLOADING -> "下载中 ${percent.toInt()}%"
                VideoTaskState.PAUSE -> "已暂停"
                VideoTaskState.SUCCESS -> "已完成"
                VideoTaskState.ERROR -> "下载失败"
                else -> "等待中"
            },
            fontSize = 12.sp,
            color = Color(0xFF777777),
            modifier = Modifier.padding(top = 6.dp)
        )
    }
}
