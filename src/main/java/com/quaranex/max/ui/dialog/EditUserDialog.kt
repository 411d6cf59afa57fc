/*
 * Lets the user change the nickname and avatar in an alert dialog, keeping both edits in
 * remembered state until confirm. Picking an image goes through the system content chooser and
 * decodes the chosen file into a bitmap. Confirm checks the name and hands both values to the
 * caller, who also decides when to close the dialog.
 */
package com.quaranex.max.ui.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.quaranex.max.R
import com.quaranex.max.ext.toast
import com.quaranex.max.util.MkvUtils

/** 编辑昵称与头像；未选头像时 bitmap 为 null */
@Composable
fun EditUserDialog(onDismiss: () -> Unit, onCommit: (name: String, bitmap: Bitmap?) -> Unit) {
    val context = LocalContext.current
    // Seeded from the stored user's nickname, or empty when no user is stored.
    val name = remember { mutableStateOf(MkvUtils.userInfo?.user?.nickName ?: "") }
    val bitmap = remember { mutableStateOf<Bitmap?>(null) }
    // A cancelled pick gives a null uri and leaves the current picture in place.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // use closes the stream; if the stream cannot be opened or the image cannot be
            // decoded, the bitmap becomes null and the default picture returns.
            bitmap.value = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
    }
    // Confirm never closes the dialog by itself: a blank name only shows a toast, and a valid name
    // is passed on with the picked bitmap or null.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = "编辑资料") },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // A 32 dp corner radius on a 64 dp box makes the image a circle, and tapping it
                // opens the picker for any image type.
                val imageModifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(32.dp))
                    .clickable { picker.launch("image/*") }
                val picked = bitmap.value
                if (picked == null) {
                    // Without a new pick the default picture is shown, not the stored portrait.
                    Image(painterResource(R.mipmap.ic_default_user), contentDescription = "选择头像", modifier = imageModifier)
                } else {
                    Image(picked.asImageBitmap(), contentDescription = "选择头像", modifier = imageModifier, contentScale = ContentScale.Crop)
                }
                Field("昵称", name)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (name.value.isBlank()) context.toast("请输入昵称") else onCommit(name.value, bitmap.value)
            }) { Text(text = "确定") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(text = "取消") } }
    )
}
