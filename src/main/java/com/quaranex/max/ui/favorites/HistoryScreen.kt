/*
 * Shows history and bookmark records from one shared flow, and each screen keeps only the records
 * whose flag has its bit set. In edit mode, rows stop navigating and show checkboxes whose state
 * lives in the view model's checked set. Otherwise, a tap opens the video_detail route through the
 * NavController supplied by LocalNavController.
 */
package com.quaranex.max.ui.favorites

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.quaranex.max.ui.home.VideoInfo

/** The NavController a record opens its video with; null where no screen provides one. */
val LocalNavController = staticCompositionLocalOf<NavHostController?> { null }

/** 播放历史：flag 含 0x01 的记录 */
@Composable
fun HistoryScreen(model: HistoryViewModel, isEdit: Boolean) = RecordList(model, isEdit, 0x01)

/** 收藏：flag 含 0x10 的记录 */
@Composable
fun BookmarkScreen(model: HistoryViewModel, isEdit: Boolean) = RecordList(model, isEdit, 0x10)

@Composable
private fun RecordList(model: HistoryViewModel, isEdit: Boolean, bit: Int) {
    val navController = LocalNavController.current
    // Keyed on model, so recomposition reuses one flow instead of starting a new collection; an
    // empty list shows until the first emission.
    val all by remember(model) { model.getAllHistories() }.collectAsState(emptyList())
    val checked by model.checkFlow.collectAsState()
    // flag is a bit set: a record with flag 0x11 passes both filters and appears in history and
    // bookmarks alike.
    val list = all.filter { it.flag and bit != 0 }
    if (list.isEmpty()) {
        Text(text = "暂无记录", fontSize = 12.sp, color = Color(0xFF777777), modifier = Modifier.padding(15.dp))
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Keyed by record id, so checkbox rows keep their identity as records come and go.
        items(list, key = { it.id }) { history ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = !isEdit) { navController?.navigate("video_detail/${history.vodId}") }
                    .padding(horizontal = 15.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (isEdit) {
                    // Each change also passes the size of this filtered list, not the count of all
                    // records.
                    Checkbox(checked = history.id in checked, onCheckedChange = {
                        if (it) model.addSetListener(history.id, list.size) else model.removeSetListener(history.id, list.size)
                    })
                }
                // Integer division by 60000 truncates, so a playProgress of 125000 shows as 2分钟.
                VideoInfo(history.pic, history.name, "看到${history.episodeName} ${history.playProgress / 60000}分钟", 96.dp, 56.dp)
            }
        }
    }
}
