// Stand-in for the VK ID SDK (a sign-in service that can't be had here): only what the project uses.
package com.vk.id.onetap.common.button.style

enum class OneTapButtonCornersStyle { Default }

enum class OneTapButtonSizeStyle { MEDIUM_44 }
