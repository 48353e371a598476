package com.unity3d.player

import com.melreren.vkid.AuthCodeUnityCallback
import com.melreren.vkid.VKIDOneTapActivity
import com.unity3d.player.Launcher.frames
import com.vk.id.onetap.compose.onetap.sheet.OneTapBottomSheetState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

// The README's start, not a test: it plays Android's launcher, the game's C# scripts and the person
// at the sign-in sheet. -Dunity=LINE is the launch line (none by default), -DgraphicsApi=N the value
// the scripts store (2), -DauthCode and -DdeviceId what VK ID hands back at sign-in.
@RunWith(RobolectricTestRunner::class)
class StartGame {
    @Test
    fun start() {
        val line = System.getProperty("unity", "").ifEmpty { null }
        println("Engine started with command line: " + engineLine(line))

        val game = UnityPlayerActivityExtension.GetCurrentActivity()
        game.setPreferenceInt("GRAPHICS_API", Integer.getInteger("graphicsApi", 2))
        println("Stored GRAPHICS_API: " + game.getPreferenceInt("GRAPHICS_API"))
        println("Engine started again with command line: " + engineLine(line))

        ShadowChoreographer.setPaused(true)
        val running = UnityPlayerActivityExtension.GetCurrentActivity()
        VKIDOneTapActivity.start("Car Race", "code-challenge", arrayOf("email"), 0, intArrayOf(), running, object : AuthCodeUnityCallback {
            override fun onAuthCode(code: String, deviceId: String) = println("Game's callback: auth code $code, device id $deviceId")

            override fun onAuth(accessToken: String) = println("Game's callback: access token $accessToken")

            override fun onError(code: Int, message: String) = println("Game's callback: error $code $message")
        })
        val signIn = Launcher.open(shadowOf(running).nextStartedActivity).also { frames() }
        OneTapBottomSheetState.showing!!.signIn(System.getProperty("authCode", "auth-code-1"), System.getProperty("deviceId", "device-1"), "")
        frames()
        println("Sign-in activity finished: " + signIn.get().isFinishing)
    }
}

private fun engineLine(line: String?) = Launcher.launch(line).mUnityPlayer.commandLine ?: "(none: project default)"
