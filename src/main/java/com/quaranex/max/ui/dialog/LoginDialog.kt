/*
 * Collects login or register input in an alert dialog whose five values live in remembered states,
 * so they survive recomposition while the dialog shows. The toggle button flips the mode, and
 * register mode adds the nickname and invitation code fields. Confirm checks only username and
 * password, then hands all five values and the mode to onCommit, leaving the request and closing
 * the dialog to the caller. Field binds one of those states to a single-line outlined text field.
 */
package com.quaranex.max.ui.dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.quaranex.max.ext.toast

/** 登录/注册对话框；昵称与邀请码只用于注册 */
@Composable
fun LoginDialog(
    onDismiss: () -> Unit,
    onCommit: (login: Boolean, username: String, password: String, nickName: String, invitationCode: String) -> Unit
) {
    val context = LocalContext.current
    // True means login mode; it picks the title, the toggle text and whether the register-only
    // fields show.
    val login = remember { mutableStateOf(true) }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val nickName = remember { mutableStateOf("") }
    val invitationCode = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = if (login.value) "登录" else "注册") },
        text = {
            Column {
                Field("用户名", username)
                Field("密码", password, PasswordVisualTransformation())
                // Hidden fields keep their text, so switching back to register restores it, and
                // onCommit receives both values even in login mode.
                if (!login.value) {
                    Field("昵称", nickName)
                    Field("邀请码", invitationCode)
                }
                TextButton(onClick = { login.value = !login.value }) {
                    Text(text = if (login.value) "没有账号？去注册" else "已有账号？去登录")
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (username.value.isBlank() || password.value.isBlank()) {
                    // Blank means empty or whitespace only, so "  " is rejected here; nickname and
                    // invitation code are never checked.
                    context.toast("请输入用户名和密码")
                } else {
                    // Values go out untrimmed and the dialog stays open until the caller calls
                    // onDismiss or stops showing it.
                    onCommit(login.value, username.value, password.value, nickName.value, invitationCode.value)
                }
            }) { Text(text = "确定") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(text = "取消") } }
    )
}

/**
 * The caller owns the state: every keystroke writes the new text straight back into it, and the
 * caller reads the field through that same state.
 */
@Composable
internal fun Field(label: String, value: MutableState<String>, transformation: VisualTransformation = VisualTransformation.None) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(text = label) },
        singleLine = true,
        visualTransformation = transformation
    )
}
