package com.quaranex.max.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quaranex.max.ext.shareText
import com.quaranex.max.ui.msg.Header
import com.quaranex.max.ui.msg.SubmitButton
import com.quaranex.max.util.MkvUtils

/**
 * 邀请好友：显示当前用户的邀请码并分享；未登录时提示登录。
 */
@Composable
fun InvitationScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val user = MkvUtils.userInfo?.user
    Scaffold { innerPadding ->
        Column(modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Header("邀请好友", Modifier.padding(top = innerPadding.calculateTopPadding()), onBack = onBack)
            if (user == null) {
                Text(text = "请先登录", modifier = Modifier.padding(top = 40.dp), fontSize = 14.sp)
            } else {
                Text(text = "我的邀请码", modifier = Modifier.padding(top = 40.dp), fontSize = 14.sp)
                Text(
                    text = user.invitationCode ?: "",
                    modifier = Modifier.padding(vertical = 20.dp),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
                // shareText puts the code in place of each "${code}" of the configured share text.
                SubmitButton("分享邀请码") {
                    context.shareText(MkvUtils.commonConfig?.commonConfig?.share ?: "\${code}")
                }
            }
        }
    }
}
