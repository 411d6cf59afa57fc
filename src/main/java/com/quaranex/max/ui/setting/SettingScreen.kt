/*
 * Builds the settings page: a header whose back arrow pops the navigation stack, a logout button,
 * and a confirm dialog. Tapping logout only raises `showLogoutDialog`. Confirming closes the
 * dialog and, in a coroutine tied to this screen, collects the view model's `logout()` flow with
 * `logoutCollector`, which receives the context, `navController` and the `isLoading` flag.
 * `LoadingDialog` is drawn only while `isLoading` is true.
 */
package com.quaranex.max.ui.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.quaranex.max.R
import com.quaranex.max.ui.common.LoadingDialog
import com.quaranex.max.ui.dialog.TipDialog
import com.quaranex.max.util.MkvUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

@Composable
private fun Header(s: String, navController: NavHostController, modifier: Modifier = Modifier) {
    // `CenterStart` puts the back icon at the start edge. The title overrides this with its own
    // `align(Center)`, so it stays centred however wide the icon is.
    Box(modifier = modifier
        .fillMaxWidth()
        .padding(15.dp),
        contentAlignment = Alignment.CenterStart) {
        // Only the 15dp icon is `clickable`, so the tap target is just that small square.
        Icon(
            painter = painterResource(R.drawable.ic_arrow_left),
            contentDescription = "返回",
            modifier = Modifier
                .size(15.dp)
                .clickable { navController.popBackStack() },
            tint = MaterialTheme.colorScheme.onBackground
        )
        Text(
            text = s,
            modifier = Modifier.align(Alignment.Center),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun Logout(function: () -> Unit) {
    // Modifier order matters here. The 15dp horizontal padding sits outside the clipped
    // background. The 6dp vertical padding comes before `clickable`, so those coloured strips
    // above and below the text do not respond to taps.
    Box(modifier = Modifier
        .padding(top = 15.dp)
        .padding(horizontal = 15.dp)
        .fillMaxWidth()
        .clip(RoundedCornerShape(8.dp))
        .background(color = colorResource(R.color.first_color))
        .padding(vertical = 6.dp)
        .clickable(onClick = function),
        contentAlignment = Alignment.Center) {
        Text(
            text = "退出登录",
            color = Color.White,
            fontSize = 12.sp
        )
    }
}

@Composable
fun SettingScreen(navController: NavHostController) {
    Scaffold { innerPadding ->
        Column(modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.secondary),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            val context = LocalContext.current
            // `hiltViewModel` scopes the view model to the current navigation back-stack entry.
            val model = hiltViewModel<SettingViewModel>()
            val scope = rememberCoroutineScope()
            // Both flags use plain `remember`, so they reset when the activity is recreated.
            val isLoading = remember { mutableStateOf(false) }
            val showLogoutDialog = remember { mutableStateOf(false) }
            
            // The background is applied before the top inset padding, so the header colour also
            // fills the area under the scaffold's top inset.
            Header("设置", navController, modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(top = innerPadding.calculateTopPadding()))
            
            // The logout button appears only when `MkvUtils.userInfo` is non-null.
            if (MkvUtils.userInfo != null) {
                Logout { showLogoutDialog.value = true }
            }
            
            if (isLoading.value) {
                LoadingDialog()
            }
            if (showLogoutDialog.value) {
                TipDialog(
                    content = "是否退出登录？",
                    onDismissRequest = { showLogoutDialog.value = false },
                    onCancel = { showLogoutDialog.value = false }
                ) {
                    // The dialog is closed before logout starts, so it does not stay on screen
                    // over the loading dialog.
                    showLogoutDialog.value = false
                    scope.launch {
                        // `scope` is cancelled when this screen leaves composition, which also
                        // stops the collection. `collectLatest` cancels the handler's work for an
                        // older value when a newer one arrives.
                        model.logout().collectLatest(logoutCollector(context, navController, isLoading))
                    }
                }
            }
        }
    }
}
