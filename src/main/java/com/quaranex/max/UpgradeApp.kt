/*
 * Offers the stored upgrade. On confirm it downloads the package into the app's files directory
 * and hands it to the installer, disabling the button while that runs.
 */
package com.quaranex.max

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.quaranex.max.ext.installApkFromPrivateDir
import com.quaranex.max.ext.toast
import com.quaranex.max.ext.withContextIO
import com.quaranex.max.util.MkvUtils
import java.io.File
import java.net.URL
import kotlinx.coroutines.launch

/** 升级对话框：把安装包下载到应用私有目录后安装 */
@Composable
fun UpgradeApp(onDismiss: () -> Unit) {
    // With no stored upgrade nothing is drawn, and onDismiss is never called.
    val upgrade = MkvUtils.upgrade ?: return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val downloading = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = "发现新版本 ${upgrade.versionName}") },
        text = { Text(text = upgrade.content) },
        confirmButton = {
            TextButton(enabled = !downloading.value, onClick = {
                downloading.value = true
                scope.launch {
                    val apk = File(context.filesDir, "upgrade.apk")
                    // A failure in either the download or the install call shows the same toast.
                    // The flag is cleared afterwards either way, so the button can be pressed
                    // again.
                    runCatching {
                        // Copies on the IO dispatcher, and the output stream truncates any earlier
                        // upgrade.apk before the new bytes are written.
                        withContextIO { URL(upgrade.url).openStream().use { input -> apk.outputStream().use { input.copyTo(it) } } }
                        context.installApkFromPrivateDir(apk.absolutePath)
                    }.onFailure { context.toast("下载失败") }
                    downloading.value = false
                }
            }) { Text(text = if (downloading.value) "下载中…" else "立即更新") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(text = "以后再说") } }
    )
}
