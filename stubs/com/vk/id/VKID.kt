// Stand-in for the VK ID SDK (a sign-in service that can't be had here): only what the project uses.
package com.vk.id

class AccessToken(val token: String)

// The sign-in services; VK is VK ID itself, the others have one-tap buttons of their own.
enum class OAuth { VK, MAIL, OK }

sealed class VKIDAuthFail(val description: String) {
    class Canceled(description: String) : VKIDAuthFail(description)

    class Failed(description: String) : VKIDAuthFail(description)
}
