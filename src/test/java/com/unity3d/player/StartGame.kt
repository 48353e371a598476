package com.unity3d.player

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The README's start, not a test: it plays Android's launcher and the game's C# scripts.
// -Dunity=LINE is the launch line (none by default), -DgraphicsApi=N the value the scripts store (2).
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
    }
}

private fun engineLine(line: String?) = Launcher.launch(line).mUnityPlayer.commandLine ?: "(none: project default)"
