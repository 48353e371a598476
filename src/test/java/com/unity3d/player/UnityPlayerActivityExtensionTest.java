/*
 * Checks how UnityPlayerActivityExtension builds the engine's command line from the launch line,
 * the debuggable flag and the stored GRAPHICS_API value. It also checks that the scripts' int
 * preferences persist. startWithStoredApi stores through one launch, and a second launch's
 * onCreate reads that value.
 */
package com.unity3d.player;

import static com.unity3d.player.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityExtensionTest {
    /**
     * Returns the line the second launch's engine received.
     */
    private static String startWithStoredApi(final int graphicsApi, final String commandLine) {
        launch(null);
        UnityPlayerActivityExtension.GetCurrentActivity().setPreferenceInt("GRAPHICS_API", graphicsApi);
        return launch(commandLine).mUnityPlayer.commandLine;
    }

    @Test
    public void releaseBuildKeepsTheGivenLine() {
        // A release build passes a given line on unchanged, whatever value is stored.
        assertEquals("-screen-fullscreen 1", startWithStoredApi(2, "-screen-fullscreen 1"));
    }

    @Test
    public void withoutALineTheStoredGraphicsApiDecides() {
        assertNull(launch(null).mUnityPlayer.commandLine);
        // Only stored values 1 and 2 add a flag; 0 and unknown values like 7 leave the line null.
        assertEquals("-force-gles3", startWithStoredApi(1, null));
        assertEquals("-force-vulkan", startWithStoredApi(2, null));
        assertNull(startWithStoredApi(0, null));
        assertNull(startWithStoredApi(7, null));
    }

    @Test
    public void debuggableBuildAppendsTheStoredGraphicsApi() {
        // Marks the app debuggable for the launches that follow.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Debuggable builds append the stored API's flag after a space; 7 appends nothing.
        assertEquals("-screen-fullscreen 1 -force-vulkan", startWithStoredApi(2, "-screen-fullscreen 1"));
        assertEquals("-screen-fullscreen 1", startWithStoredApi(7, "-screen-fullscreen 1"));
    }

    @Test
    public void scriptsStoreAndReadIntPreferences() {
        final UnityPlayerActivityExtension game = launch(null);
        assertSame(game, UnityPlayerActivityExtension.GetCurrentActivity());
        // An unset key reads as 0.
        assertEquals(0, game.getPreferenceInt("QUALITY"));
        game.setPreferenceInt("QUALITY", 3);
        assertEquals(3, UnityPlayerActivityExtension.GetCurrentActivity().getPreferenceInt("QUALITY"));
    }
}
