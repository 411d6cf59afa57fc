/*
 * Builds the home and hot pages from HomeViewModel state flows, plus the row and card pieces they
 * share. The home page is a three-column grid whose first three items span a whole row, so search,
 * banner and heading sit above the recommended cards, which fill three per row. Every tap
 * navigates by route, to search or to video_detail with the video's id. pagePadding takes only the
 * top inset from the incoming padding and fixes the sides and bottom at 15dp.
 */
package com.quaranex.max.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil3.compose.AsyncImage
import com.quaranex.max.R
import com.quaranex.max.entity.response.BannerBean
import com.quaranex.max.entity.response.RecommendedBean
import com.quaranex.max.viewmodel.HomeViewModel

/** 首页：搜索入口、轮播图与推荐视频 */
@Composable
fun HomeScreen(navController: NavHostController, paddingValues: PaddingValues, viewModel: HomeViewModel) {
    // collectAsState recomposes the grid whenever the view model publishes a new home item, and
    // banner and recommended are read from that same snapshot.
    val homeItem by viewModel.homeItem.collectAsState()
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        contentPadding = pagePadding(paddingValues),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // maxLineSpan is 3 in this grid, so the item takes a full row instead of one column.
        item(span = { GridItemSpan(maxLineSpan) }) {
            SearchEntry { navController.navigate("search") }
        }
        item(span = { GridItemSpan(maxLineSpan) }) {
            Banner(homeItem.banner) { navController.navigate("video_detail/${it.id}") }
        }
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(text = "推荐", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        // Each card takes one column; for example, 7 videos fill two full rows and leave one card
        // on a third.
        items(homeItem.recommended) { video ->
            VideoCard(video) { navController.navigate("video_detail/${video.id}") }
        }
    }
}

/** 热门页（直播与排行榜共用） */
@Composable
fun HotScreen(title: String, navController: NavHostController, paddingValues: PaddingValues, viewModel: HomeViewModel) {
    // The title comes from the caller because the same page serves more than one tab, and all of
    // them read the single hotList flow.
    val hotList by viewModel.hotList.collectAsState()
    LazyColumn(
        contentPadding = pagePadding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { Text(text = title, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 10.dp)) }
        // index is zero-based and shown plus one, so the first entry reads 1.
        itemsIndexed(hotList) { index, video ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { navController.navigate("video_detail/${video.id}") },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only indices 0 to 2, the first three ranks, use the accent color; all later
                // ranks are grey.
                Text(
                    text = "${index + 1}",
                    modifier = Modifier.width(28.dp),
                    color = if (index < 3) colorResource(R.color.first_color) else Color(0xFF777777),
                    fontWeight = FontWeight.Bold
                )
                VideoInfo(video.pic, video.name, "${video.typeName} ${video.remarks}", 60.dp, 80.dp)
            }
        }
    }
}

/** 列表行的封面、名称与说明 */
@Composable
fun VideoInfo(pic: String, name: String, info: String, width: Dp, height: Dp) {
    // Emits the cover and the text column with no wrapping layout, so the caller's Row, as in both
    // list screens, places them side by side.
    AsyncImage(
        model = pic,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .size(width = width, height = height)
            .clip(RoundedCornerShape(4.dp))
    )
    Column(modifier = Modifier.padding(start = 10.dp)) {
        Text(text = name, fontSize = 14.sp)
        Text(text = info, fontSize = 11.sp, color = Color(0xFF777777))
    }
}

/**
 * Only the top of the passed padding is used: incoming 56dp top and 80dp bottom yield 56dp top and
 * 15dp bottom.
 */
private fun pagePadding(paddingValues: PaddingValues) = PaddingValues(start = 15.dp, end = 15.dp, top = paddingValues.calculateTopPadding(), bottom = 15.dp)

@Composable
private fun SearchEntry(onClick: () -> Unit) {
    // clip comes before background and clickable, so both the fill and the touch ripple follow the
    // rounded shape; 18dp is half of the 36dp height, which gives fully round ends.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(MaterialTheme.colorScheme.secondary)
            .clickable { onClick() }
            .padding(horizontal = 15.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(text = "搜索影片", fontSize = 13.sp, color = Color(0xFF777777))
    }
}

@Composable
private fun Banner(list: List<BannerBean>, onClick: (BannerBean) -> Unit) {
    // A horizontal scroller of fixed 280 by 140 dp cards; an empty banner list leaves the row with
    // no height.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(list) { banner ->
            Box(
                modifier = Modifier
                    .size(width = 280.dp, height = 140.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .clickable { onClick(banner) }
            ) {
                AsyncImage(
                    model = banner.pic,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
                // Drawn after the image in the same Box, so the name sits over the picture at its
                // bottom-left corner.
                Text(
                    text = banner.name,
                    color = Color.White,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(10.dp)
                )
            }
        }
    }
}

@Composable
fun VideoCard(video: RecommendedBean, onClick: () -> Unit) {
    // The whole column is the touch target, covering the image and both texts.
    Column(modifier = Modifier.clickable { onClick() }) {
        // aspectRatio 0.75 sets the height to the width divided by 0.75, so a 100dp wide cover is
        // about 133dp tall.
        AsyncImage(
            model = video.pic,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.75f)
                .clip(RoundedCornerShape(4.dp))
        )
        Text(text = video.name, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(text = video.remarks, fontSize = 11.sp, color = Color(0xFF777777), maxLines = 1)
    }
}
