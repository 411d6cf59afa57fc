/*
 * Small helpers that show a short toast, return the hosting activity from a composable, and read
 * the installed version name, which is empty when the package has none.
 */
package com.quaranex.max.ext

import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable

fun Context.toast(msg: String?) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/** The activity hosting the composition, so view models taken from it are shared by every screen. */
@Composable
fun componentActivity(): ComponentActivity = LocalActivity.current as ComponentActivity

/** 当前版本名 */
fun Context.getAppVersion(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
