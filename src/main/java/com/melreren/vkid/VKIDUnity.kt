package com.melreren.vkid

import android.content.pm.ActivityInfo
import android.util.Log
import com.unity3d.player.UnityPlayer

object VKIDUnity {
    private const val TAG = "VKIDUnity"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    // The orientation the game's running activity asks for, so the sign-in screen matches it.
    fun getScreenOrientation(): Int =
        UnityPlayer.currentActivity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}
