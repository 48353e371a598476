package com.melreren.vkid

// Implemented by the game's C# scripts and handed to VKIDOneTapActivity.start.
interface AuthCodeUnityCallback {
    fun onAuthCode(code: String, deviceId: String)

    fun onAuth(accessToken: String)

    fun onError(code: Int, message: String)
}
