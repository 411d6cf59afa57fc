/*
 * Renders the app's first screen without a device: the API server starts before the activity so
 * its first requests get answers. Coil decodes images on the main thread, and the main looper is
 * idled for 2.5 s in five steps with Compose waits between them. The decor view is then drawn to a
 * PNG, and every Text semantics value of the unmerged tree is printed, parent before children.
 */
package com.quaranex.max

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import apiserver.ApiServer
import coil3.ImageLoader
import coil3.SingletonImageLoader
import kotlinx.coroutines.Dispatchers
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start: does the host's part and no more. Starts the API stand-in server, launches
 * [MainActivity], lets it idle, writes target/start.png and prints the texts on screen.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ApiServer.start()
        // Robolectric's native graphics abort when an image is decoded off the main thread
        // (JniConstants: java/nio/FloatBuffer), so the host decodes Coil's images on the main thread.
        SingletonImageLoader.setSafe { ImageLoader.Builder(it).decoderCoroutineContext(Dispatchers.Main.immediate).build() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Five 500 ms steps give 2.5 s of looper time, with Compose settling after each, for
        // network answers and images to arrive before the capture.
        repeat(5) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
            compose.waitForIdle()
        }
        val root = activity.window.decorView
        // The bitmap matches the decor view's size after layout.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The shot.dir system property picks the folder, with target as the default.
        val shot = File(System.getProperty("shot.dir", "target"), "start.png")
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${shot.absolutePath}")
        println("Texts on screen:")
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
    }

    /**
     * Preorder walk: a node's own texts come first, then each child's in order, so texts print
     * parent first.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
