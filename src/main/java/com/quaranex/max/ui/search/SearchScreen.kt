/*
 * Shows a search field in the title bar and, below it, either the saved search history or the
 * results of the last search from the shared HomeViewModel. Every search runs through one lambda,
 * whether it is typed, submitted from the keyboard or tapped in the history. That lambda checks
 * the keyword, updates the stored history and this screen's copy of it, switches to results and
 * asks the view model to search. Results arrive on searchResult and recompose the list, and
 * tapping one opens that video's details route.
 */
package com.quaranex.max.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.quaranex.max.R
import com.quaranex.max.ext.toast
import com.quaranex.max.ui.msg.Header
import com.quaranex.max.util.MkvUtils
import com.quaranex.max.viewmodel.HomeViewModel

/** 搜索影视，记录搜索历史（新的在前，点按再搜） */
@Composable
fun SearchScreen(navController: NavHostController, viewModel: HomeViewModel) {
    val context = LocalContext.current
    // Saved with the back stack entry, so coming back from a video shows the same results.
    val keyword = rememberSaveable { mutableStateOf("") }
    val searched = rememberSaveable { mutableStateOf(false) }
    // The history is stored oldest first and shown reversed, so the newest is on top. It uses
    // remember rather than rememberSaveable, so it is read again from storage whenever the screen
    // is recreated.
    val history = remember { mutableStateOf(MkvUtils.searchHistory.reversed()) }
    val result by viewModel.searchResult.collectAsState()
    val search = { key: String ->
        if (key.isBlank()) {
            context.toast("请输入搜索关键字")
        } else {
            // The trimmed keyword is written back, so the field also shows it without surrounding
            // spaces.
            keyword.value = key.trim()
            // Removing first moves a repeated keyword to the newest place.
            MkvUtils.searchHistory = MkvUtils.searchHistory - keyword.value + keyword.value
            // With a stored history of a, b, c, searching a gives b, c, a, which is shown as a, c,
            // b.
            history.value = MkvUtils.searchHistory.reversed()
            // Nothing sets this back to false, so once true, results replace the history list for
            // as long as the saved state lives.
            searched.value = true
            viewModel.search(keyword.value)
        }
    }
    Scaffold { innerPadding ->
        Column(modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(top = innerPadding.calculateTopPadding())) {
            // The title is left empty; the keyword field fills the bar beside the back arrow.
            Header("", onBack = { navController.popBackStack() }) {
                // The start padding leaves room for the header's back arrow, which the Box draws
                // underneath.
                Row(modifier = Modifier.padding(start = 25.dp), verticalAlignment = Alignment.CenterVertically) {
                    TextField(
                        value = keyword.value,
                        onValueChange = { keyword.value = it },
                        modifier = Modifier
                            .padding(end = 10.dp)
                            .weight(1f),
                        placeholder = { Text("请输入影视名称") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { search(keyword.value) })
                    )
                    Text(
                        text = "搜索",
                        modifier = Modifier.clickable { search(keyword.value) },
                        fontSize = 14.sp,
                        color = colorResource(R.color.first_color)
                    )
                }
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The shared view model keeps the previous search's list, so it stays visible
                // until the new results arrive.
                if (searched.value) {
                    items(result) {
                        // The subtitle joins the type name and the remarks with a space.
                        Line(it.name, "${it.typeName} ${it.remarks}") { navController.navigate("video_detail/${it.id}") }
                    }
                } else {
                    item {
                        Text(text = "搜索历史", modifier = Modifier.padding(15.dp), fontSize = 12.sp, color = Color(0xFF777777))
                    }
                    // Tapping a history entry searches it again, which also moves it to the top.
                    items(history.value) { Line(it, "") { search(it) } }
                }
            }
        }
    }
}

@Composable
private fun Line(title: String, subtitle: String, onClick: () -> Unit) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable { onClick() }
        .padding(horizontal = 15.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(text = title, modifier = Modifier.weight(1f), fontSize = 14.sp)
        Text(text = subtitle, fontSize = 12.sp, color = Color(0xFF777777))
    }
}
