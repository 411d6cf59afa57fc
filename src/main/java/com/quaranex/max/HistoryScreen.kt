/*
 * Shows a bold title above the shared history list, which is reused here in its non-editing mode.
 */
package com.quaranex.max

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.quaranex.max.ui.favorites.HistoryScreen as HistoryList

/** 播放历史页（history 路由），不可编辑 */
@Composable
fun HistoryScreen() {
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.statusBarsPadding()) {
            Text(text = "历史", fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(15.dp))
            // hiltViewModel() scopes the list's view model to this navigation entry, and isEdit =
            // false selects the list's non-editing mode.
            HistoryList(hiltViewModel(), isEdit = false)
        }
    }
}
