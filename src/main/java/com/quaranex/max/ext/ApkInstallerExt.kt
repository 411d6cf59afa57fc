/*
 * Installs an APK from app storage by sharing it through this app's FileProvider and launching the
 * system installer. When the app may not install unknown sources, it opens that settings page
 * instead, so callers must invoke install again once permission is granted.
 */
package com.quaranex.max.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

import androidx.core.content.FileProvider

import java.io.File

/**
 * 获取 APK 的 FileProvider URI
 */
private fun Context.getApkUri(apkFile: File): Uri {
    // The authority must match the FileProvider declared for this package, otherwise getUriForFile
    // throws.
    return FileProvider.getUriForFile(
        this,
        "${packageName}.fileprovider",
        apkFile
    )
}

/**
 * 检查是否有安装未知来源应用权限
 */
fun Context.hasInstallPermission(): Boolean {
    return packageManager.canRequestPackageInstalls()
}

/**
 * 从私有目录安装 APK
 * @param apkFile APK 文件
 */
fun Context.installApkFromPrivateDir(apkFile: File) {
    if (!apkFile.exists()) {
        Log.w("TAG", "installApkFromPrivateDir: $apkFile", )
        throw IllegalArgumentException("APK file does not exist: ${apkFile.absolutePath}")
    }

    val apkUri = getApkUri(apkFile)
    val installIntent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(apkUri, "application/vnd.android.package-archive")
        // Lets the installer read the content URI, while FLAG_ACTIVITY_NEW_TASK allows launching
        // from a non-Activity Context.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    // 检查安装权限，没有则跳转到设置页请求
    if (needRequestInstallPermission()) {
        requestInstallPermission()
        // The prepared install intent is dropped here, and nothing resumes installation
        // automatically.
        return
    }

    startActivity(installIntent)
}

/**
 * 从私有目录安装 APK（接收文件路径）
 * @param apkPath APK 文件路径（String 类型）
 */
fun Context.installApkFromPrivateDir(apkPath: String) {
    installApkFromPrivateDir(File(apkPath))
}

/**
 * 是否需要请求安装权限
 */
private fun Context.needRequestInstallPermission(): Boolean {
    return !packageManager.canRequestPackageInstalls()
}

/**
 * 请求安装权限
 */
fun Context.requestInstallPermission() {
    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
        data = Uri.parse("package:$packageName")
    }
    startActivity(intent)
}
