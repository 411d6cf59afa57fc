/*
 * Draws one shortcut cell, an icon over a title, that navigates by the item's route or falls back
 * to onItemClick. The red dot appears only when unreadMessage is true and the route is exactly
 * message, so the same flag can be passed to every cell.
 */
package com.quaranex.max.ui.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.quaranex.max.entity.item.FunctionItem

/** 常用功能项：有 route 的项直接跳转，其余交给 onItemClick；消息项有未读时带红点 */
@Composable
fun FunctionItemCell(
    item: FunctionItem,
    onItemClick: (FunctionItem) -> Unit,
    navController: NavHostController,
    unreadMessage: Boolean
) {
    Column(
        modifier = Modifier.clickable {
            // Navigation and onItemClick are exclusive: an item with a non-empty route never
            // reaches onItemClick.
            if (item.route.isNotEmpty()) navController.navigate(item.route) else onItemClick(item)
        },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box {
            Image(
                painter = painterResource(item.icon),
                contentDescription = null,
                modifier = Modifier.size(28.dp)
            )
            // As a later child of the Box, the dot draws over the icon's top-right corner.
            if (unreadMessage && item.route == "message") {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(8.dp)
                        .background(Color.Red, shape = CircleShape)
                )
            }
        }
        Text(text = item.title, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
    }
}
