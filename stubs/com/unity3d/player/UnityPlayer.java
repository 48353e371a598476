// Stand-in for Unity's engine player (Unity can't be had here): it only keeps and logs the command
// line the engine was started with, and the activity it runs in.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public final String commandLine;

    public UnityPlayer(Activity activity, String commandLine) {
        currentActivity = activity;
        this.commandLine = commandLine;
        Log.i("Unity", "Engine started with command line: " + commandLine);
    }
}
