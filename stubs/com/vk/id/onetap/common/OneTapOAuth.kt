// Stand-in for the VK ID SDK (a sign-in service that can't be had here): only what the project uses.
package com.vk.id.onetap.common

import com.vk.id.OAuth

enum class OneTapOAuth {
    MAIL,
    OK;

    companion object {
        fun fromOAuth(oAuth: OAuth): OneTapOAuth? = entries.firstOrNull { it.name == oAuth.name }
    }
}
