package com.melreren.vkid

import com.vk.id.AccessToken
import com.vk.id.VKIDAuthFail
import com.vk.id.auth.AuthCodeData

// Hands VK ID's results on to the game's callback; 1001 is the error code of a failed or cancelled
// auth (1002, "Auth already in progress", comes from VKIDOneTapActivity.start).
class AuthCodeInternalCallback(private val callback: AuthCodeUnityCallback) {
    fun onAuthCode(data: AuthCodeData, isJsonParsed: Boolean) {
        callback.onAuthCode(data.code, data.deviceId)
    }

    fun onAuth(accessToken: AccessToken) {
        callback.onAuth(accessToken.token)
    }

    fun onFail(fail: VKIDAuthFail) {
        callback.onError(1001, fail.description)
    }
}
