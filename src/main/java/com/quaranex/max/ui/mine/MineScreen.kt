/*
 * Builds the profile page: a settings icon, the user header, a membership banner, a grid of common
 * functions and a version footer, with four dialogs drawn below it. The user comes from
 * UserViewModel.userInfo, collected as a NetState. The unread flag is a MutableState that
 * HomeViewModel.loadUnread writes into. Child composables only report clicks. MineScreen turns
 * those clicks into navigation or into one of its local boolean flags. Each flag shows a dialog,
 * and the dialog's result goes to login, register, modifyUserInfo, the download manager or
 * setTheme.
 */
package com.quaranex.max.ui.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.layout.ContentScale
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil3.compose.AsyncImage
import com.quaranex.max.R
import com.quaranex.max.cache.ImageCache
import com.quaranex.max.data.remote.NetState
import com.quaranex.max.di.NetworkModule
import com.quaranex.max.entity.item.FunctionItem
import com.quaranex.max.entity.response.UserBean
import com.quaranex.max.ext.componentActivity
import com.quaranex.max.ext.getAppVersion
import com.quaranex.max.ext.openUrl
import com.quaranex.max.ext.shareText
import com.quaranex.max.ext.toast
import com.quaranex.max.manager.CustomDownloadManager
import com.quaranex.max.ui.common.LoadingDialog
import com.quaranex.max.ui.dialog.EditUserDialog
import com.quaranex.max.ui.dialog.ThemeDialog
import com.quaranex.max.ui.dialog.TipDialog
import com.quaranex.max.ui.dialog.LoginDialog
import com.quaranex.max.util.MkvUtils
import com.quaranex.max.viewmodel.HomeViewModel
import kotlinx.coroutines.launch

@Composable
fun MineScreen(paddingValues: PaddingValues, navController: NavHostController) {
    val context = LocalContext.current
    // hiltViewModel is scoped to the current LocalViewModelStoreOwner, so this instance belongs to
    // this destination.
    val viewModel: UserViewModel = hiltViewModel()
    // Passing componentActivity() as the owner makes this the same HomeViewModel instance that any
    // other code using that owner gets; the theme and unread state live there.
    val homeViewModel: HomeViewModel =
        viewModel<HomeViewModel>(viewModelStoreOwner = componentActivity())
    val state by viewModel.userInfo.collectAsState()
    // These flags use remember, not rememberSaveable, so an open dialog closes if the host is
    // recreated.
    val showLoginDialog = remember { mutableStateOf(false) }
    val showClearCacheDialog = remember { mutableStateOf(false) }
    val showThemeDialog = remember { mutableStateOf(false) }
    val showEditUserDialog = remember { mutableStateOf(false) }
    // The state object itself is handed to loadUnread, which writes into it; reading .value at the
    // Function call lets the grid recompose when it changes.
    val unreadMessage = remember { mutableStateOf(false) }
    // Keyed on the view model, so this runs once per UserViewModel instance rather than on
    // every recomposition, and is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.updateUserInfo()
        // loadUnread runs in a child coroutine, so it runs alongside the rest of the effect, is
        // not delayed by anything after it, and is cancelled with the effect.
        launch { homeViewModel.loadUnread(unreadMessage) }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 15.dp, vertical = paddingValues.calculateTopPadding())
            .padding(top = 20.dp)
    ) {
        BackBtn(modifier = Modifier.align(Alignment.End)) {
            navController.navigate("setting")
        }
        // The Boolean says whether a user is shown, counting the locally stored fallback in
        // UserInfo, so a known user opens the edit dialog and anyone else gets the login dialog.
        UserInfo(state) { login ->
            if (!login) {
                showLoginDialog.value = true
            } else {
                showEditUserDialog.value = true
            }
        }
        Member {
            // Unlike UserInfo, this reads only a Success state with no MkvUtils fallback, so while
            // the state is Loading or Error the banner opens the login dialog even if a stored
            // user is displayed.
            val userInfo = (state as? NetState.Success)?.data as? UserBean
            if (userInfo == null) {
                showLoginDialog.value = true
            } else {
                navController.navigate("user_invitation")
            }
        }
        // The ids are compared in separate ifs, and an item has a single id, so at most one branch
        // runs; ids other than 1, 2, 4 and 6 do nothing in this lambda.
        Function(navController, unreadMessage.value) { item ->
            if (item.id == 1) {
                // If the common config has not been stored yet, the safe-call chain stops and
                // tapping share does nothing.
                MkvUtils.commonConfig?.commonConfig?.run {
                    context.shareText(share)
                }
            }
            if (item.id == 2) {
                MkvUtils.commonConfig?.commonConfig?.run {
                    context.openUrl(website)
                }
            }
            if (item.id == 4) {
                showClearCacheDialog.value = true
            }
            if (item.id == 6) {
                showThemeDialog.value = true
            }
        }
        AppVersion()
    }
    if (showEditUserDialog.value) {
        EditUserDialog(
            onDismiss = { showEditUserDialog.value = false }
        ) { name, bitmap ->
            showEditUserDialog.value = false
            viewModel.modifyUserInfo(name, bitmap)
        }
    }
    if (showClearCacheDialog.value) {
        TipDialog(
            title = "否清理缓存文件",
            onConfirm = {
                CustomDownloadManager.deleteAllVideoFiles()
                context.toast("清理完成")
                showClearCacheDialog.value = false
            },
            onDismiss = {
                showClearCacheDialog.value = false
            },
            onCancel = {
                showClearCacheDialog.value = false
            }
        )
    }
    if (showLoginDialog.value) {
        LoginDialog(
            onDismiss = { showLoginDialog.value = false }
        ) { login, username, password, nickName, invitationCode ->
            showLoginDialog.value = false
            if (login) {
                viewModel.login(username, password)
            } else {
                viewModel.register(username, password, nickName, invitationCode)
            }
        }
    }
    if (showThemeDialog.value) {
        ThemeDialog(
            onDismiss = { showThemeDialog.value = false }
        ) {
            showThemeDialog.value = false
            // The chosen theme goes to the HomeViewModel shared through componentActivity(), not
            // to the user view model.
            homeViewModel.setTheme(it)
        }
    }
}

/**
 * Needs the ColumnScope receiver for weight(1f): the box takes all height left in the parent
 * Column, and BottomCenter pins the version text to the bottom of that space.
 */
@Composable
private fun ColumnScope.AppVersion() {
    Box(
        Modifier
            .weight(1f)
            .fillMaxWidth()
            .padding(bottom = 12.dp),
    ) {
        val context = LocalContext.current
        Text(
            text = "当前版本：${context.getAppVersion()}",
            fontSize = 12.sp,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * Draws a 20dp icon tinted with onBackground; it has no content description, so accessibility
 * services announce no label for it.
 */
@Composable
private fun BackBtn(modifier: Modifier, onClick: () -> Unit) {
    Icon(
        modifier = modifier
            .size(20.dp)
            .clickable { onClick() },
        tint = MaterialTheme.colorScheme.onBackground,
        painter = painterResource(R.mipmap.ic_mine_settings),
        contentDescription = null,
    )
}

/**
 * Lays FunctionItem.functionItems out in four fixed columns with 24dp between rows; for example,
 * six items give one row of four and a row of two. The unread flag and navController are passed
 * unchanged to every cell.
 */
@Composable
private fun Function(navController: NavHostController, unread: Boolean, onItemClick: (item: FunctionItem) -> Unit) {
    Column(
        modifier = Modifier
            .padding(top = 19.dp)
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.secondary, shape = RoundedCornerShape(5.dp))
    ) {
        Text(
            text = "常用功能", fontSize = 14.sp, modifier = Modifier
                .padding(18.dp)
        )
        Spacer(modifier = Modifier.height(12.dp))
        val functions = FunctionItem.functionItems
        LazyVerticalGrid(
            columns = GridCells.Fixed(4),
            contentPadding = PaddingValues(0.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Each cell gets the same onItemClick, so every tap reaches the id dispatch in
            // MineScreen.
            items(functions) { item ->
                FunctionItemCell(
                    item = item,
                    onItemClick = onItemClick,
                    navController = navController,
                    unreadMessage = unread
                )
            }
        }
        Spacer(modifier = Modifier.height(25.dp))
    }
}

/**
 * The whole row is one click target; the pill-shaped text at the end is decoration, not a separate
 * button.
 */
@Composable
fun Member(onClick: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .padding(top = 34.dp)
            .fillMaxWidth()
            .height(74.dp)
            .background(Color(0xFFB6CBD5), shape = RoundedCornerShape(5.dp))
            .clickable { onClick() }
    ) {
        Image(
            painter = painterResource(R.mipmap.ic_diamond),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 17.dp)
                .size(48.dp)
        )
        Column(modifier = Modifier.padding(start = 10.dp)) {
            Text(
                "邀请好友，升级会员",
                color = Color(0xFF304249),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                "畅享超清资源免广告",
                color = Color(0xFF304249),
                fontSize = 11.sp,
            )
        }
        Text(
            text = "升级会员",
            color = Color(0xFFFFFFFF),
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .padding(start = 36.dp)
                .clip(RoundedCornerShape(30.dp))
                .background(Color(0xFF304249))
                .padding(horizontal = 9.dp, vertical = 4.dp)
        )
    }
}

@Composable
private fun UserInfo(state: NetState, onLoginClick: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.Top) {
        val context = LocalContext.current
        // Falls back to the locally stored user when the state carries none
        val userInfo = remember(state) {
            ((state as? NetState.Success)?.data as? UserBean) ?: MkvUtils.userInfo
        }
        // A missing user or portrait becomes an empty path; UserImage then requests the bare base
        // URL and falls back to the error image if that request fails.
        val portrait = userInfo?.user?.userPortrait ?: ""
        // UserImage's own Boolean is ignored; the callback reports whether a user is present.
        UserImage(portrait) { onLoginClick.invoke(userInfo != null) }
        if (userInfo == null) {
            Text(
                text = "请登录",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(start = 12.dp, top = 3.dp)
                    .clickable {
                        onLoginClick.invoke(false)
                    }
            )
        } else {
            val nickName = userInfo.user.nickName
            Column(
                modifier = Modifier
                    .height(56.dp)
                    .padding(start = 16.dp)
                    .padding(vertical = 3.dp)
                    .align(Alignment.CenterVertically)
                    .clickable {
                        onLoginClick.invoke(true)
                    }
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = nickName.ifEmpty { "用户${userInfo.user.invitationCode}" },
                        modifier = Modifier,
                        fontSize = 16.sp,
                    )
                    Row(
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .height(20.dp)
                            .clip(shape = RoundedCornerShape(15.dp))
                            .background(colorResource(R.color.first_color))
                            .padding(horizontal = 6.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_member),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(end = 4.dp)
                                .size(12.dp)
                        )
                        Text(
                            text = userInfo.user.vipLevel,
                            modifier = Modifier.align(Alignment.CenterVertically),
                            fontSize = 11.sp,
                            color = Color.White,
                            style = TextStyle(),
                        )
                    }
                }
                // Within the 56dp column, the weighted spacer pushes the label below it to the
                // bottom edge.
                Spacer(modifier = Modifier.weight(1f))
                Text("永久会员", modifier = Modifier, fontSize = 12.sp, color = Color(0xFF777777))
            }
        }
        // LoadingDialog stays composed as long as the state is Loading. The error toast is keyed
        // on the state, so it fires once per new Error value and not on every recomposition.
        when (state) {
            is NetState.Loading -> LoadingDialog()
            is NetState.Error -> LaunchedEffect(state) { context.toast(state.exception.message) }
            is NetState.Success -> {}
        }
    }
}

@Composable
private fun UserImage(url: String, onClick: (Boolean) -> Unit) {
    AsyncImage(
        model = NetworkModule.urls.first() + url.substringAfter("/"),
        contentDescription = null,
        placeholder = painterResource(R.mipmap.ic_default_user),
        error = painterResource(R.mipmap.ic_default_user),
        imageLoader = ImageCache.cacheImageLoader(LocalContext.current),
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(28.dp))
            .clickable { onClick(true) }
    )
}
