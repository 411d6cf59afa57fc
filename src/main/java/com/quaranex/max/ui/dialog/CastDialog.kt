/*
 * Shows a cast picker as an overlay box inside the caller's layout, not in a dialog window. The
 * device list comes from the cast manager's shared state, so the picker recomposes as devices
 * appear. Choosing a device or cancelling only calls back; closing the picker is left to the
 * caller.
 */
package com.quaranex.max.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.cast.dlna.dmc.DLNACastManager
import org.fourthline.cling.model.meta.Device

/** Lists the renderers the DLNA search, started when the dialog shows, finds. */
@Composable
fun CastDialog(onDeviceRequest: (Device<*, *, *>) -> Unit, onDismissRequest: () -> Unit) {
    // collectAsState with no initial value requires a StateFlow, so its current list is shown at
    // once.
    val devices by DLNACastManager.devices.collectAsState()
    // Keyed on Unit, the search starts once each time the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        DLNACastManager.search()
    }
    // The backdrop has no click handler, so tapping outside the card does not dismiss the picker.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 40.dp)
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background, shape = RoundedCornerShape(8.dp))
                .padding(15.dp)
        ) {
            Text(text = "选择投屏设备", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Until the first device arrives, a searching line stands in for the empty list.
            if (devices.isEmpty()) {
                Text(text = "正在搜索设备…", fontSize = 13.sp, modifier = Modifier.padding(vertical = 12.dp))
            }
            // clickable comes before padding, so each row's touch area includes its vertical
            // padding.
            devices.forEach { device ->
                Text(
                    text = device.details.friendlyName,
                    fontSize = 14.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onDeviceRequest(device) }
                        .padding(vertical = 12.dp)
                )
            }
            Text(
                text = "取消",
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .align(Alignment.End)
                    .clickable { onDismissRequest() }
                    .padding(8.dp)
            )
        }
    }
}
