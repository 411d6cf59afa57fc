/*
 * Lists the three theme options as radio rows and reports the tapped one through onSelect. The
 * dialog stores nothing and does not close on selection, which the caller decides. The marked row
 * is the one whose id equals the theme value read from MkvUtils when the dialog composes.
 */
package com.quaranex.max.ui.dialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.quaranex.max.util.MkvUtils

/** 主题选择对话框 */
@Composable
fun ThemeDialog(onDismiss: () -> Unit, onSelect: (ThemeItem) -> Unit) {
    val current = MkvUtils.globalTheme
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = "切换主题") },
        text = {
            Column {
                listOf(ThemeItem.Auto, ThemeItem.Light, ThemeItem.Dark).forEach { item ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(item) },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Both the row and its radio button call onSelect, so tapping either
                        // reports the same item.
                        RadioButton(selected = item.id == current, onClick = { onSelect(item) })
                        Text(text = item.name)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(text = "取消") } }
    )
}
