/*
 * Shows a Compose cast-device picker inside a full-screen translucent DialogFragment. The layout's
 * ComposeView renders CastDialog in SeeVideoTheme. A chosen Device goes to onDeviceRequest, and
 * closing goes through dismiss(). The caller sets both callback properties before showing, and
 * onDismissRequest fires after the base dismissal has run.
 */
package com.quaranex.max.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.quaranex.max.R
import com.quaranex.max.ui.theme.SeeVideoTheme
import org.fourthline.cling.model.meta.Device

class CastDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so the Compose content fills
        // the screen with no title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_compose, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissRequest?.invoke(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val composeView = view.findViewById<ComposeView>(R.id.compose_view)
        composeView.setContent {
            SeeVideoTheme(false, false) {
                // The remembered lambda reads the onDeviceRequest property each time it is called,
                // so a listener assigned after composition is still reached.
                val onDeviceRequest: (Device<*, *, *>) -> Unit = remember(this@CastDialogFragment) {
                    { device: Device<*, *, *> -> this@CastDialogFragment.onDeviceRequest?.invoke(device) }
                }
                // Closing from Compose calls dismiss(), which reaches onDismiss and so the
                // onDismissRequest property.
                val onDismissRequest = remember(this@CastDialogFragment) {
                    { dismiss() }
                }
                CastDialog(
                    onDeviceRequest = onDeviceRequest,
                    onDismissRequest = onDismissRequest
                )
            }
        }
    }

    override fun show(
        manager: FragmentManager,
        tag: String?
    ) {
        // 判断是否已经添加
        if (!isAdded) { // isAdded 来自 Fragment 基类
            super.show(manager, tag)
        }
    }

    /**
     * Null by default, which makes a device pick a no-op.
     */
    var onDeviceRequest: ((Device<*, *, *>) -> Unit)? = null
    var onDismissRequest: ((DialogInterface) -> Unit)? = null
}
