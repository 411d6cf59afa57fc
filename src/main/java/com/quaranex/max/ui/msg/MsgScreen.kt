/*
 * Builds the message page and the page pieces other screens reuse: a title bar with a back arrow,
 * a page frame under it, a full-width submit button, and a collector that turns MsgViewModel's
 * network states into toasts or a success callback. MsgScreen gets its model from Hilt, starts
 * loadMessages and collects the announcement and guestbook flows. Each change recomposes a lazy
 * list with an announcement section and a guestbook section. Tapping a row opens its details route
 * with the row's id, and the header's right-hand action opens the add-guestbook route.
 */
package com.quaranex.max.ui.msg

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.quaranex.max.R
import com.quaranex.max.data.remote.NetState
import com.quaranex.max.ext.toDateString
import com.quaranex.max.ext.toast

/** Title bar with a back arrow, as on the settings page; [content] may add an action on the right. */
@Composable
internal fun Header(
    s: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    content: @Composable BoxScope.() -> Unit = {}
) {
    // contentAlignment puts the arrow at the start. The title and any content place themselves
    // with align inside the BoxScope, so the title stays centred on the full width whatever the
    // arrow's size.
    Box(modifier = modifier
        .fillMaxWidth()
        .padding(15.dp),
        contentAlignment = Alignment.CenterStart) {
        // Only the 15dp icon takes the click, because clickable is applied after size.
        Icon(
            painter = painterResource(R.drawable.ic_arrow_left),
            contentDescription = "返回",
            modifier = Modifier
                .size(15.dp)
                .clickable { onBack() },
            tint = MaterialTheme.colorScheme.onBackground
        )
        Text(
            text = s,
            modifier = Modifier.align(Alignment.Center),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
        // content is drawn last, so it lies on top of the arrow and title wherever they overlap.
        content()
    }
}

/** A page under a [Header] with a back arrow. */
@Composable
internal fun HeaderPage(
    title: String,
    onBack: () -> Unit,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit
) {
    // Only the Scaffold's top padding is used, and the Header takes it. The content column starts
    // under the header without extra padding and fills to the bottom edge.
    Scaffold { innerPadding ->
        Column(modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
            horizontalAlignment = horizontalAlignment) {
            Header(title, Modifier.padding(top = innerPadding.calculateTopPadding()), onBack = onBack)
            content()
        }
    }
}

/** Full-width button in the app colour, like the settings page's logout button. */
@Composable
internal fun SubmitButton(text: String, onClick: () -> Unit) {
    // Modifier order matters here. The first padding acts as an outer margin. clip comes before
    // background and clickable, so both the fill and the press ripple stay inside the rounded
    // corners. The last padding sets the inner height around the text.
    Box(modifier = Modifier
        .padding(15.dp)
        .fillMaxWidth()
        .clip(RoundedCornerShape(8.dp))
        .background(color = colorResource(R.color.first_color))
        .clickable(onClick = onClick)
        .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center) {
        Text(text = text, color = Color.White, fontSize = 13.sp)
    }
}

/** Toasts each failure of [model]; a success calls [onSuccess]. */
@Composable
internal fun CollectNetState(model: MsgViewModel, onSuccess: () -> Unit = {}) {
    // Read here, outside the effect, because LocalContext can only be read during composition.
    val context = LocalContext.current
    // Keyed on the model, so collection starts once and lasts while this composable stays in
    // composition. The onSuccess passed on that first composition is the one used, and Loading
    // states are ignored.
    LaunchedEffect(model) {
        model.netState.collect {
            when (it) {
                is NetState.Error -> context.toast(it.exception.message)
                is NetState.Success -> onSuccess()
                is NetState.Loading -> {}
            }
        }
    }
}

@Composable
fun MsgScreen(navController: NavHostController) {
    // hiltViewModel scopes the model to the current navigation entry, so returning to this page
    // reuses the same model and its flows.
    val model: MsgViewModel = hiltViewModel()
    val announcements by model.announcements.collectAsState()
    val guestbooks by model.guestbooks.collectAsState()
    // Runs again each time the page comes back, so read states and new posts show.
    LaunchedEffect(model) { model.loadMessages() }
    // With no onSuccess given, only failures of this model's requests show, as toasts.
    CollectNetState(model)
    Scaffold { innerPadding ->
        Column(modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.secondary)) {
            Header("消息公告", Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(top = innerPadding.calculateTopPadding()),
                onBack = { navController.popBackStack() }) {
                Text(
                    text = "留言",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clickable { navController.navigate("add_gbook") },
                    fontSize = 13.sp,
                    color = colorResource(R.color.first_color)
                )
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item { SectionTitle("公告") }
                // Pinned first, then newest, as the DAO orders them.
                items(announcements) {
                    // A null title shows as an empty line, and the tag appears only when unread
                    // equals 1.
                    MessageItem(it.title ?: "", it.createdAt.toDateString(), if (it.unread == 1) "未读" else null) {
                        navController.navigate("message_details/${it.id}")
                    }
                }
                item { SectionTitle("我的留言") }
                items(guestbooks) {
                    // The tag shows only once a non-empty reply exists.
                    MessageItem(it.content, it.createdAt.toDateString(), if (it.reply.isNullOrEmpty()) null else "已回复") {
                        navController.navigate("gbook_details/${it.id}")
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(s: String) {
    Text(
        text = s,
        modifier = Modifier.padding(horizontal = 15.dp, vertical = 10.dp),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun MessageItem(title: String, time: String, tag: String?, onClick: () -> Unit) {
    Column(modifier = Modifier
        .padding(horizontal = 15.dp, vertical = 5.dp)
        .fillMaxWidth()
        .background(MaterialTheme.colorScheme.background, shape = RoundedCornerShape(5.dp))
        .clickable { onClick() }
        .padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title whatever width the tag leaves, so a long title is cut
            // with an ellipsis instead of pushing the tag out.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Without a tag, the title's weight takes the whole row.
            if (tag != null) {
                Text(
                    text = tag,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .clip(RoundedCornerShape(15.dp))
                        .background(colorResource(R.color.first_color))
                        .padding(horizontal = 6.dp),
                    fontSize = 11.sp,
                    color = Color.White
                )
            }
        }
        Text(text = time, modifier = Modifier.padding(top = 4.dp), fontSize = 12.sp, color = Color(0xFF777777))
    }
}
