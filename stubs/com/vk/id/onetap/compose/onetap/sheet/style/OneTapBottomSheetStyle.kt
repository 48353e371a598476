// Stand-in for the VK ID SDK (a sign-in service that can't be had here): only what the project uses.
package com.vk.id.onetap.compose.onetap.sheet.style

import android.content.Context
import com.vk.id.onetap.common.button.style.OneTapButtonCornersStyle
import com.vk.id.onetap.common.button.style.OneTapButtonSizeStyle

enum class OneTapSheetCornersStyle { Default }

// The sheet draws nothing, so its style holds nothing.
class OneTapBottomSheetStyle private constructor() {
    companion object {
        fun system(
            context: Context,
            cornersStyle: OneTapSheetCornersStyle,
            buttonsCornersStyle: OneTapButtonCornersStyle,
            buttonsSize: OneTapButtonSizeStyle,
        ) = OneTapBottomSheetStyle()
    }
}
