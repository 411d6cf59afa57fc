/*
 * Shows one announcement as a dialog. Its visibility is local state, so dismissing it hides it
 * only while this composition lives.
 */
package com.quaranex.max

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.quaranex.max.entity.response.AnnouncementBean

/** 公告对话框，关闭后本次不再显示 */
@Composable
fun AnnouncementBean.AnnouncementDialog() {
    // Keyed on the bean, so a different announcement starts visible again even after the previous
    // one was dismissed.
    val show = remember(this) { mutableStateOf(true) }
    if (!show.value) return
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(text = title ?: "公告") },
        text = { Text(text = content ?: "") },
        confirmButton = { TextButton(onClick = { show.value = false }) { Text(text = "知道了") } }
    )
}
