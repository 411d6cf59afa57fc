/*
 * Shows the invitation code of the user stored in MkvUtils and shares it through the configured
 * share text. Without a stored user, only a login prompt shows and there is no share button.
 */
package com.quaranex.max.ui.mine

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quaranex.max.ext.shareText
import com.quaranex.max.ui.msg.HeaderPage
import com.quaranex.max.ui.msg.SubmitButton
import com.quaranex.max.util.MkvUtils

/** 邀请好友：显示并分享当前用户的邀请码 */
@Composable
fun InvitationScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val user = MkvUtils.userInfo?.user
    HeaderPage("邀请好友", onBack, Alignment.CenterHorizontally) {
        Text(text = if (user == null) "请先登录" else "我的邀请码", modifier = Modifier.padding(top = 40.dp), fontSize = 14.sp)
        if (user != null) {
            // A user without a code gets an empty line here but still keeps the share button.
            Text(
                text = user.invitationCode ?: "",
                modifier = Modifier.padding(vertical = 20.dp),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
            // shareText puts the code in place of each "${code}" of the configured share text.
            SubmitButton("分享邀请码") {
                // With no configured share text, the fallback is the bare placeholder, so only the
                // code itself is shared.
                context.shareText(MkvUtils.commonConfig?.commonConfig?.share ?: "\${code}")
            }
        }
    }
}
