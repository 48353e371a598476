/*
 * Extends the Unity player activity so the graphics API flag on Unity's command line can be chosen
 * at startup. In debuggable builds, or when no command line exists, an integer kept in the
 * activity's private preferences under "GRAPHICS_API" picks the project default, a forced GLES3
 * flag or a forced Vulkan flag. Release builds with a command line always defer to the superclass.
 * A separate lookup maps the running device, by brand or by a bundled JSON device table, to a
 * force flag or "default".
 */
package com.unity3d.player;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivityExtension extends UnityPlayerActivity {
    // Constants
    public static final String PREFS_NAME = "DZO_SharedPrefs";

    /**
     * Returns a Unity flag string, or "default" when no rule matches. Two brands are checked first
     * against the lowercased Build.BRAND. After that, the first DeviceList.json entry whose
     * DeviceName matches the device model decides. Read or parse errors are printed and fall
     * through to "default".
     */
    private String getGraphicsApi() {
        // Huawei and Oppo devices always use OpenGL ES
        if (Build.BRAND.toLowerCase(Locale.ENGLISH).equals("huawei")) {
            return "-force-gles";
        }

        if (Build.BRAND.toLowerCase(Locale.ENGLISH).equals("oppo")) {
            return "-force-gles";
        }

        try {
            final AssetManager assetManager = getAssets();
            final InputStream inputStream = assetManager.open("DeviceList.json");
            final int size = inputStream.available();
            final byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            final String json = new String(buffer, StandardCharsets.UTF_8);
            final JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject item = jsonArray.getJSONObject(i);
                final String deviceName = item.getString("DeviceName");
                final String graphicsApi = item.getString("GraphicsApi");

                // The first match ends the search. A matched entry whose GraphicsApi is neither
                // "vulkan" nor "gles" returns "default" instead of trying later entries.
                if (compareDeviceName(getDeviceModel(), deviceName)) {
                    Log.d("GRAPHICS_API", "Found: " + deviceName + " with " + graphicsApi);

                    if (graphicsApi.equals("vulkan")) {
                        return "-force-vulkan";
                    }

                    if (graphicsApi.equals("gles")) {
                        return "-force-gles";
                    }

                    return "default";
                }
            }
        }
        catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        Log.d("GRAPHICS_API", getDeviceModel() + " not found in table, selected default graphics api");
        return "default";
    }

    /**
     * Matching ignores case. For example, device "Acme X1" matches entry "acme x1" directly, or
     * entry "x1" after the text up to the first space is dropped. Because the check is index > 0,
     * a name with a leading space is left unstripped.
     */
    private boolean compareDeviceName(final String p_deviceName, final String p_entry) {
        if (p_deviceName.toLowerCase(Locale.ENGLISH).equals(p_entry.toLowerCase(Locale.ENGLISH))) {
            return true;
        }

        // Try test p_deviceName without manufacturer added at the beginning of the model number.
        String modelOnly = p_deviceName;
        final int index = modelOnly.indexOf(' ');
        if (index > 0) {
            modelOnly = modelOnly.substring(index + 1);
        }

        return modelOnly.toLowerCase(Locale.ENGLISH).equals(p_entry.toLowerCase(Locale.ENGLISH));
    }

    private String getDeviceModel() {
        // Manufacturer and model are joined by one space, which compareDeviceName relies on to
        // strip the manufacturer.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * A space is inserted only when both parts are non-empty. A null or empty argument returns
     * p_commandLine unchanged, which may be null. A null command line with an argument becomes
     * just the argument.
     */
    private String appendCommandLineArgument(final String p_commandLine, final String p_argument) {
        String commandLine = p_commandLine;

        if (p_argument != null && !p_argument.isEmpty()) {
            if (commandLine != null && !commandLine.isEmpty()) {
                commandLine += " ";
            } else {
                commandLine = "";
            }

            commandLine += p_argument;
        }

        return commandLine;
    }

    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        // The manifest's debuggable flag separates dev builds from release builds. A null cmdLine
        // still goes through preference selection, even in release.
        final boolean buildIsDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (cmdLine != null && !buildIsDebug) {
            Log.d("GRAPHICS_API", "Prod Build detected, using default graphics API");
            return super.updateUnityCommandLineArguments(cmdLine);
        }

        // A missing key reads as 0, so an unset preference keeps the project default.
        final int graphicsApi = getPreferenceInt("GRAPHICS_API");

        Log.d("GRAPHICS_API", "Selected graphics api mode: " + graphicsApi);

        switch (graphicsApi) {
            case 0:
                // Use default graphics api which is defined in project settings.
                return super.updateUnityCommandLineArguments(cmdLine);

            case 1:
                return appendCommandLineArgument(cmdLine, "-force-gles3");

            case 2:
                return appendCommandLineArgument(cmdLine, "-force-vulkan");

            default:
                // This shouldn't happen - use default graphics api which is defined in project settings.
                return super.updateUnityCommandLineArguments(cmdLine);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Get the Extended UnityPlayerActivity from anywhere in Unity
     */
    public static UnityPlayerActivityExtension GetCurrentActivity() {
        // A null currentActivity casts to null. Any other activity type throws ClassCastException.
        return (UnityPlayerActivityExtension) UnityPlayer.currentActivity;
    }

    public void setPreferenceInt(final String key, final int value) {
        // The value goes into this activity's own preference file, the same one getPreferenceInt
        // reads. It only affects the flag when updateUnityCommandLineArguments next runs.
        SharedPreferences prefs  = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getPreferenceInt(final String key) {
        // Returns 0 when the key is absent.
        return getPreferences(MODE_PRIVATE).getInt(key, 0);
    }
}
