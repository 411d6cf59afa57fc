/*
 * Shows a confirm and cancel dialog with a fixed title, or nothing when show is false. The aliases
 * chain through default values: content falls back to title, then to text. onClick falls back to
 * onConfirm, then to onCommit. A caller can set whichever name it uses, and the others inherit it.
 */
package com.quaranex.max.ui.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** 提示对话框; the callers name the message, closing and confirming differently, hence the aliases. */
@Composable
fun TipDialog(
    show: Boolean = true,
    text: String = "",
    title: String = text,
    content: String = title,
    onDismiss: () -> Unit = {},
    onDismissRequest: () -> Unit = onDismiss,
    onCancel: () -> Unit,
    onCommit: () -> Unit = {},
    onConfirm: () -> Unit = onCommit,
    onClick: () -> Unit = onConfirm,
) {
    // With show false nothing is composed, so callers can toggle the flag instead of wrapping the
    // call in a condition.
    if (!show) return
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(text = "提示") },
        text = { Text(text = content) },
        confirmButton = { TextButton(onClick = onClick) { Text(text = "确定") } },
        dismissButton = { TextButton(onClick = onCancel) { Text(text = "取消") } }
    )
}
