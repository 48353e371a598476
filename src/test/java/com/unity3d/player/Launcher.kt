package com.unity3d.player

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

object Launcher {
    // Starts the game as Android's launcher does, through the package's launch intent.
    @JvmStatic
    fun launch(commandLine: String?): UnityPlayerActivityExtension {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (commandLine != null) intent.putExtra("unity", commandLine)
        return open(intent).get() as UnityPlayerActivityExtension
    }

    // Creates and resumes the activity that the intent names, as Android would.
    @JvmStatic
    fun open(intent: Intent): ActivityController<out Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()

    // Steps a few frames of the main looper, with the Choreographer paused.
    @JvmStatic
    fun frames() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()) }
}
