/*
 * Wraps Material3's ScrollableTabRow with every option required, and adds an indicator modifier
 * that follows the selected tab.
 */
package com.quaranex.max.ui.widget

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.TabPosition
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** 可横向滚动的 Tab 栏 */
@Composable
fun CustomTabRow(
    selectedTabIndex: Int,
    containerColor: Color,
    edgePadding: Dp,
    indicator: @Composable (tabPositions: List<TabPosition>) -> Unit,
    divider: @Composable () -> Unit,
    tabs: @Composable () -> Unit,
) {
    ScrollableTabRow(
        selectedTabIndex = selectedTabIndex,
        containerColor = containerColor,
        edgePadding = edgePadding,
        indicator = indicator,
        divider = divider,
        tabs = tabs
    )
}

/**
 * tabIndicatorOffset is a member extension, so callers bring it into scope by importing the member
 * or with with(TabRowDefaults). For example, a tab at left 100dp with width 60dp gives an
 * indicator from 100dp to 160dp along the bottom.
 */
object TabRowDefaults {
    /** Places the indicator at the bottom of the tab row, under the given tab. */
    fun Modifier.tabIndicatorOffset(currentTabPosition: TabPosition): Modifier = this
        .fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = currentTabPosition.left)
        .width(currentTabPosition.width)
}
