/*
 * Draws a horizontal bottom navigation bar from a list of BottomBarItem entries and reports taps
 * by their position in that list. The selected item's id is kept in saveable state, so the
 * selection survives configuration changes. Each tap stores the tapped item's id and then calls
 * the caller's callback. The new id recomposes every item, which picks its icon, label weight and
 * color by comparing its own id with the stored one.
 */
package com.quaranex.max.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quaranex.max.R
import com.quaranex.max.entity.item.BottomBarItem

/**
 * Height in dp of the bar's content, not counting the navigation bar inset.
 */
const val BOTTOM_BAR_HEIGHT = 58

/**
 * 底部Nav
 *
 * @param list 导航项列表
 * @param onItemClick 点击回调
 */
@Composable
fun BottomBarNav(
    list: List<BottomBarItem> = BottomBarItem.pageItems,
    onItemClick: (index: Int) -> Unit,
) {
    // The first item starts out selected
    val checkId = rememberSaveable { mutableIntStateOf(list.first().id) }
    // Padding comes before height in the modifier chain, so the system inset is added outside the
    // 58 dp content area rather than taken from it.
    LazyRow(modifier = Modifier
        .padding(WindowInsets.navigationBars.asPaddingValues())
        .fillMaxWidth()
        .height(BOTTOM_BAR_HEIGHT.dp)
        .background(MaterialTheme.colorScheme.background),
        horizontalArrangement = Arrangement.SpaceAround,
        content = {
            items(list.size) { index ->
                val item = list[index]
                Column(Modifier
                    .fillMaxHeight()
                    .clickable {
                        // The id is stored before the callback runs, so the highlight moves even
                        // if the callback does nothing; the callback gets the list index, not the
                        // id.
                        checkId.intValue = item.id
                        onItemClick(index)
                    },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    // A selected item shows item.icon with a bold label, and any other item shows
                    // iconNormal with normal weight.
                    val iconInfo =
                        if (checkId.intValue == item.id) Pair(item.icon, FontWeight.Bold) else Pair(item.iconNormal,
                            FontWeight.Normal)
                    // The selected color comes from resources, while the unselected gray is a
                    // fixed literal that ignores the theme.
                    val color = if (checkId.intValue == item.id) colorResource(R.color.first_color)
                    else Color(0xFF676767)
                    // The title also serves as the icon's accessibility description.
                    Icon(painter = painterResource(iconInfo.first),
                        contentDescription = item.title,
                        modifier = Modifier.height(20.dp),
                        tint = color)
                    Text(text = item.title, color = color, fontSize = 11.sp, fontWeight = iconInfo.second)
                }
            }
        })
}
