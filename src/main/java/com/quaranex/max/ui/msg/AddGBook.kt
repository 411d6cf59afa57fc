/*
 * Edits one guestbook message and submits it through MsgViewModel. The success block passed to
 * CollectNetState shows a toast and pops back. Blank input is stopped before any request is made.
 */
package com.quaranex.max.ui.msg

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.quaranex.max.ext.toast

/** 添加留言，成功后返回上一页 */
@Composable
fun AddGBook(navController: NavHostController) {
    val context = LocalContext.current
    val model: MsgViewModel = hiltViewModel()
    // remember keeps the text across recomposition only; leaving the screen drops it.
    val content = remember { mutableStateOf("") }
    CollectNetState(model) {
        context.toast("留言成功")
        navController.popBackStack()
    }
    HeaderPage("我要留言", { navController.popBackStack() }) {
        TextField(
            value = content.value,
            onValueChange = { content.value = it },
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            placeholder = { Text("请输入留言内容") },
            minLines = 5
        )
        SubmitButton("提交") {
            if (content.value.isBlank()) {
                context.toast("请输入留言内容")
            } else {
                // The text is sent trimmed, so "  hi " goes out as "hi"; whitespace-only text
                // never reaches this line because isBlank catches it.
                model.addGuestbook(content.value.trim())
            }
        }
    }
}
