/*
 * Shows a two-page pager of record lists with a shared edit mode for selecting and deleting
 * records. FavoriteScreen owns the UI state (edit mode, delete dialog, select-all, loading) and
 * passes it down to Header and the pages. Header's private pieces report taps back through
 * callbacks. The selection itself lives in HistoryViewModel's removeSet, which the screen changes
 * only through addAllSet and clearAllSet, while it copies the model's checklist and isLoading
 * flows into local state. A delete tap checks that removeSet is not empty, opens a confirmation
 * dialog, and then calls deleteHistory with the current page index.
 */
package com.quaranex.max.ui.favorites

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.quaranex.max.R
import com.quaranex.max.ext.toast
import com.quaranex.max.ui.common.LoadingDialog
import com.quaranex.max.ui.dialog.TipDialog
import com.quaranex.max.ui.widget.CustomTabRow
import com.quaranex.max.ui.widget.TabRowDefaults
import kotlinx.coroutines.launch

@Composable
fun FavoriteScreen(navController: NavHostController, innerPadding: PaddingValues) {
    val context = LocalContext.current
    val model: HistoryViewModel = hiltViewModel()
    val list = listOf("历史", "收藏")
    // The page count comes from the title list, so pages 0 and 1 are the only pages. The else
    // branch below is never reached while the list holds two titles.
    val pagerState = rememberPagerState { list.size }
    val coroutineScope = rememberCoroutineScope()
    val isEdit = remember { mutableStateOf(false) }
    val showDelete = remember { mutableStateOf(false) }
    val isAllChecked = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }

    // Back is intercepted only while editing, and it only sets isEdit to false.
    BackHandler(isEdit.value) {
        isEdit.value = false
    }

    // Keyed on the model, so the collectors restart only if a different instance is supplied. Each
    // flow needs its own child coroutine because collect suspends until its flow ends, so a single
    // sequential block would never reach the second flow. Both stop when the composable leaves
    // composition.
    LaunchedEffect(model) {
        launch {
            model.checklist.collect {
                isAllChecked.value = it
            }
        }
        launch {
            model.isLoading.collect {
                isLoading.value = it
            }
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(top = innerPadding.calculateTopPadding())
    ) {
        // isAllChecked is passed by position right after the named isEdit, which Kotlin accepts
        // because it sits in its own parameter slot. The trailing lambda is onDelete.
        Header(list,
            isEdit = isEdit.value, isAllChecked.value,
            pagerState = pagerState,
            onTabClick = { index, title ->
                coroutineScope.launch {
                    // Jumps to the page without animation, and the title argument is unused.
                    pagerState.scrollToPage(index)
                }
            }, onEditChange = {
                isEdit.value = it
                if (!isEdit.value) {
                    // Leaving edit mode drops the whole selection, so the next edit session starts
                    // with nothing selected.
                    isAllChecked.value = false
                    model.clearAllSet()
                }
            }, onSelectAll = {
                isAllChecked.value = !isAllChecked.value
                if (isAllChecked.value) model.addAllSet() else model.clearAllSet()
            }) {
            // An empty selection only shows a toast, so the confirmation dialog never opens with
            // zero records.
            if (model.removeSet.isEmpty()) {
                context.toast("请选择需要删除的记录")
            } else {
                showDelete.value = true
            }
        }

        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) {
            when (it) {
                0 -> {
                    HistoryScreen(model, isEdit.value)
                }

                1 -> {
                    BookmarkScreen(model, isEdit.value)
                }

                else -> {}
            }
        }

        // The count in the text is read from removeSet on each recomposition. On confirm, the
        // current page index is passed as the flag (0 for the HistoryScreen page, 1 for the
        // BookmarkScreen page) and the dialog closes, while edit mode stays on.
        TipDialog(showDelete.value,
            text = "是否删除选中的${model.removeSet.size}条记录",
            onDismiss = { showDelete.value = false },
            onCancel = { showDelete.value = false },
            onCommit = {
                model.deleteHistory(flag = pagerState.currentPage)
                showDelete.value = false
            })

        // Drawn over the content whenever the model's isLoading flow last emitted true.
        if (isLoading.value) {
            LoadingDialog()
        }
    }
}

@Composable
private fun Checklist(checked: Boolean, onClick: () -> Unit) {
    // Checked uses the app's first_color, and unchecked uses the same grey as the inactive labels.
    val tint = if (checked) colorResource(id = R.color.first_color) else Color(0xFF777777)
    // clickable comes after padding, so the 15dp margins around the icon do not react to taps.
    Icon(painter = painterResource(R.drawable.ic_checklist),
        contentDescription = null,
        modifier = Modifier
            .padding(horizontal = 15.dp)
            .clickable {
                onClick()
            },
        tint = tint)
}

@Composable
private fun EditItem(
    isEdit: Boolean, modifier: Modifier = Modifier, onEditChange: (Boolean) -> Unit
) {
    // Shown only outside edit mode. OptionItem covers the opposite case, so the two never appear
    // together at the shared BottomEnd position.
    if (!isEdit) {
        Row(
            modifier = modifier
                .padding(end = 15.dp)
                .clickable {
                    onEditChange(true)
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_edit),
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(14.dp),
                contentDescription = null
            )
            Text(text = "编辑", fontSize = 12.sp, color = Color(0xFF777777))
        }
    }
}

@Composable
private fun OptionItem(
    modifier: Modifier = Modifier,
    isEdit: Boolean,
    onEditChange: (Boolean) -> Unit,
    onDelete: () -> Unit
) {
    if (isEdit) {
        Row(
            modifier = modifier.padding(end = 15.dp), verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "删除",
                modifier = Modifier
                    .padding(end = 16.dp)
                    .clickable {
                        onDelete()
                    },
                fontSize = 12.sp,
                color = colorResource(id = R.color.first_color)
            )

            Text(text = "完成", modifier = Modifier.clickable {
                // The true passed here is ignored, because Header wraps this callback as
                // onEditChange(false), so tapping this label ends edit mode.
                onEditChange(true)
            }, fontSize = 12.sp, color = Color(0xFF777777))
        }
    }
}

@Composable
private fun Header(
    list: List<String>,
    isEdit: Boolean,
    isAllChecked: Boolean,
    pagerState: PagerState,
    onTabClick: (Int, String) -> Unit,
    onEditChange: (Boolean) -> Unit,
    onSelectAll: () -> Unit,
    onDelete: () -> Unit
) {
    Box(
        modifier = Modifier
            .padding(top = 10.dp)
            .height(32.dp)
            .fillMaxWidth(), contentAlignment = Alignment.CenterStart
    ) {
        // In edit mode the select-all toggle replaces the tabs, so tab switching is unavailable
        // until editing ends, although the pager can still be swiped.
        if (isEdit) Checklist(isAllChecked, onSelectAll) else TabItem(
            pagerState.currentPage, list, onTabClick
        )

        EditItem(
            isEdit, modifier = Modifier.align(Alignment.BottomEnd), onEditChange = onEditChange
        )

        OptionItem(
            modifier = Modifier.align(Alignment.BottomEnd),
            isEdit = isEdit,
            onEditChange = { onEditChange(false) },
            onDelete = {
                onDelete()
            })
    }
}

@Composable
private fun TabItem(selectedTabIndex: Int, list: List<String>, onItemClick: (Int, String) -> Unit) {
    // selectedTabIndex indexes tabPositions for the indicator, so it must be below list.size. That
    // holds here because the caller passes the pager's currentPage and the pager has list.size
    // pages. Each tab is 32dp high to fill Header's 32dp box.
    CustomTabRow(selectedTabIndex = selectedTabIndex,
        containerColor = Color.Transparent,
        edgePadding = 0.dp,
        indicator = { tabPositions ->
            Image(
                painter = painterResource(id = R.mipmap.ic_tab_indicator),
                contentDescription = null,
                modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex]) },
            )
        },
        divider = {}) {
        list.forEachIndexed { index, title ->
            Tab(
                selected = selectedTabIndex == index,
                onClick = { onItemClick(index, title) },
                modifier = Modifier.height(32.dp),
                text = { Text(text = title) },
                selectedContentColor = MaterialTheme.colorScheme.onBackground,
                unselectedContentColor = Color(0xFF777777)
            )
        }
    }
}
