/*
 * Shows one announcement or one guestbook entry in a shared scrolling page. The announcement
 * screen marks its id read and picks the entry from the view model's announcements list, so it
 * stays empty until that list holds the id. The guestbook screen loads its entry by id and stays
 * empty while the entry is null. Both call CollectNetState without a success block.
 */
package com.quaranex.max.ui.msg

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.quaranex.max.ext.toDateString

/** 公告详情：[data] 为公告 id，打开即标记已读 */
@Composable
fun MsgDetailsScreen(data: String, navController: NavHostController) {
    val model: MsgViewModel = hiltViewModel()
    // The id arrives as text, so "12" becomes 12; non-numeric text makes toInt throw
    // NumberFormatException.
    val id = data.toInt()
    val announcements by model.announcements.collectAsState()
    // Keyed on model, so recomposition does not repeat the read call; it runs again only if the
    // view model instance changes.
    LaunchedEffect(model) { model.readAnnouncement(id) }
    CollectNetState(model)
    // find returns the first match or null, so an id absent from the list leaves the page body
    // empty.
    val announcement = announcements.find { it.id == id }
    Details("公告详情", navController) {
        if (announcement != null) {
            Text(text = announcement.title ?: "", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Time(announcement.createdAt)
            Text(text = announcement.content ?: "", fontSize = 14.sp)
        }
    }
}

/** 留言详情：留言与管理员回复 */
@Composable
fun FBDetailsScreen(id: Int, navController: NavHostController) {
    val model: MsgViewModel = hiltViewModel()
    val guestbook by model.guestbook.collectAsState()
    LaunchedEffect(model) { model.loadGuestbook(id) }
    CollectNetState(model)
    Details("留言详情", navController) {
        guestbook?.let {
            Text(text = it.content, fontSize = 14.sp)
            Time(it.createdAt)
            // A null reply shows 暂无回复 in place of the word null.
            Text(text = "回复：${it.reply ?: "暂无回复"}", fontSize = 14.sp)
        }
    }
}

@Composable
private fun Details(title: String, navController: NavHostController, content: @Composable () -> Unit) {
    HeaderPage(title, { navController.popBackStack() }) {
        // The scroll lets long content run past the screen height.
        Column(modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 15.dp)) {
            content()
        }
    }
}

@Composable
private fun Time(createdAt: Long) {
    Text(
        text = createdAt.toDateString(),
        modifier = Modifier.padding(vertical = 8.dp),
        fontSize = 12.sp,
        color = Color(0xFF777777)
    )
}
