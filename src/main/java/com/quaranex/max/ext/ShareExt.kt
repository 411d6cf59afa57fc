/*
 * Context helpers that copy text to the clipboard, open a URL in a viewing activity, and share
 * text through a chooser. shareText fills in the user's invitation code and falls back to
 * copyToClipboard when nothing can receive the share.
 */
package com.quaranex.max.ext

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.quaranex.max.util.MkvUtils

fun Context.copyToClipboard(text: String, label: String = "分享文本") {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
    val clip = android.content.ClipData.newPlainText(label, text)
    clipboard.setPrimaryClip(clip)
}

fun Context.openUrl(url: String) {
    try {
        startActivity(
            android.content.Intent(
                android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(url)
            )
        )
    } catch (e: Exception) {
        // Any failure to launch, such as no app handling the URI, is logged and shown as a short
        // toast instead of crashing.
        Log.e("TAG", "openUrl: ", e)
        Toast.makeText(this, "无法打开链接", Toast.LENGTH_SHORT).show()
    }
}

fun Context.shareText(
    text: String,
    title: String = "分享到",
    subject: String? = null,
    chooserTitle: String? = null
) {
    val userData = MkvUtils.userInfo
    val code = userData?.user?.invitationCode
    // The escaped string is the literal text ${code}, not a Kotlin template; with no stored user
    // or code the placeholder becomes empty.
    val content = text.replace("\${code}", code ?: "")
    val share = Intent().apply {
        action = Intent.ACTION_SEND
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, content)
        if (subject != null) putExtra(Intent.EXTRA_SUBJECT, subject)
    }
    val chooser = Intent.createChooser(share, chooserTitle ?: title)
    // The bare send intent, not the chooser, is checked for a handler.
    if (share.resolveActivity(packageManager) != null) {
        startActivity(chooser)
    } else {
        copyToClipboard(content)
        Toast.makeText(this, "已复制到分享信息", Toast.LENGTH_SHORT).show()
    }
}
