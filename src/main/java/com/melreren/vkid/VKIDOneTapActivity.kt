/*
 * Hosts a VK ID One Tap bottom sheet in a full-screen Compose activity and passes its outcome to a
 * callback held in the companion object. start stores the wrapped callback and launches the
 * activity with its parameters as intent extras. onCreate rebuilds the auth parameters from those
 * extras, and ShowScreen shows the sheet, records success or failure, waits for the sheet to hide,
 * then finishes. internalCallback and isCompleted are shared across instances: start refuses a new
 * run while a callback is held, and onDestroy reports cancellation if nothing was reported, then
 * clears both.
 */
package com.melreren.vkid

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.vk.id.AccessToken
import com.vk.id.OAuth
import com.vk.id.VKIDAuthFail
import com.vk.id.auth.AuthCodeData
import com.vk.id.auth.Prompt
import com.vk.id.auth.VKIDAuthUiParams
import com.vk.id.onetap.common.OneTapOAuth
import com.vk.id.onetap.common.button.style.OneTapButtonCornersStyle
import com.vk.id.onetap.common.button.style.OneTapButtonSizeStyle
import com.vk.id.onetap.compose.onetap.sheet.OneTapBottomSheet
import com.vk.id.onetap.compose.onetap.sheet.OneTapScenario
import com.vk.id.onetap.compose.onetap.sheet.rememberOneTapBottomSheetState
import com.vk.id.onetap.compose.onetap.sheet.style.OneTapBottomSheetStyle
import com.vk.id.onetap.compose.onetap.sheet.style.OneTapSheetCornersStyle
import kotlinx.coroutines.android.awaitFrame

class VKIDOneTapActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If start stored no callback, or onDestroy already cleared it, the activity closes at
        // once and reports nothing.
        if (internalCallback == null) {
            VKIDUnity.log("[VKIDOneTapActivity][onCreate] finish")
            finish()
            return
        }

        // The orientation is applied only when VKIDUnity returns something other than unspecified;
        // otherwise the default orientation stays.
        val orientation = VKIDUnity.getScreenOrientation()
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            requestedOrientation = orientation
        }

        // Edge-to-edge is enabled only on Android 10 and later, while the system bars are hidden
        // on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            enableEdgeToEdge()
        }
        hideSystemBars()

        // Missing string extras become empty values rather than failing.
        val serviceName = intent.getStringExtra(SERVICE_NAME_EXTRA_KEY) ?: ""
        val codeChallenge = intent.getStringExtra(CODE_CHALLENGE_EXTRA_KEY) ?: ""
        val scopes = intent.getStringArrayExtra(SCOPES_EXTRA_KEY) ?: emptyArray<String>()
        // The prompt extra is an ordinal into Prompt.entries and must be in range; when it is
        // absent it defaults to 0, the first entry.
        val prompt: Prompt = Prompt.entries[intent.getIntExtra(PROMPT_EXTRA_KEY, 0)]
        // Each int is an OAuth ordinal; values that fromOAuth maps to null are dropped, and
        // duplicates collapse in the set, so [0, 0] yields at most one provider.
        val oauth: Set<OneTapOAuth> = (intent.getIntArrayExtra(OAUTH_EXTRA_KEY)
            ?: IntArray(0))
            .map {
                OneTapOAuth.fromOAuth(OAuth.entries[it])
            }
            .filterNotNull()
            .toSet()

        val authParams =
            VKIDAuthUiParams.Builder()
                .setCodeChallenge(codeChallenge)
                .setScopes(scopes.toSet())
                .build()

        VKIDUnity.log("[VKIDOneTapActivity][onCreate] serviceName: $serviceName, scopes: ${scopes.contentToString()}, codeChallenge: $codeChallenge")

        setContent {
            ShowScreen(internalCallback!!, authParams, serviceName, prompt, oauth)
        }
    }

    /**
     * Swiping shows the bars only for a while, and the system can bring them back, so this is
     * re-applied when focus returns and when the configuration changes.
     */
    private fun hideSystemBars() {
        WindowInsetsControllerCompat(window, window.decorView).apply {
            systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) hideSystemBars()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        hideSystemBars()
    }

    /**
     * Drives the sheet through three effects: show it once, hide it after success, and, once it
     * has been shown and then hidden, report any failure and finish the activity.
     */
    @Composable
    fun ShowScreen(
        internalCallback: AuthCodeInternalCallback,
        params: VKIDAuthUiParams,
        serviceName: String,
        prompt: Prompt,
        oAuth: Set<OneTapOAuth>,
    ) {
        val sheetState = rememberOneTapBottomSheetState()
        // This flag becomes true only after show() returns, so the wait-for-hide effect does not
        // see the sheet's initial invisible state and finish immediately.
        val isShown = remember { mutableStateOf(false) }
        val isAuthSuccess = remember { mutableStateOf(false) }
        // Holds only the latest failure, so a later failure overwrites an earlier one; it is
        // reported only if no success follows.
        val fail: MutableState<VKIDAuthFail?> = remember { mutableStateOf(null) }

        val isBlankPrompt = prompt == Prompt.BLANK
        val scenario = OneTapScenario.EnterToAccount
        val style =
            OneTapBottomSheetStyle.system(
                this@VKIDOneTapActivity,
                OneTapSheetCornersStyle.Default,
                OneTapButtonCornersStyle.Default,
                OneTapButtonSizeStyle.MEDIUM_44,
            )
        // Success is reported to the callback immediately; setting isAuthSuccess starts the hide
        // effect, and isCompleted stops onDestroy from reporting a cancellation.
        val onAuth = { _: OneTapOAuth?, accessToken: AccessToken ->
            internalCallback.onAuth(accessToken)
            isAuthSuccess.value = true

            isCompleted = true
            VKIDUnity.log("[VKIDOneTapActivity][ShowScreen] onAuth")
        }
        val onAuthCode = { data: AuthCodeData, isJsonParsed: Boolean ->
            internalCallback.onAuthCode(data, isJsonParsed)
            isAuthSuccess.value = true

            isCompleted = true
            VKIDUnity.log("[VKIDOneTapActivity][ShowScreen] onAuthCode")
        }
        // A failure leaves the sheet open so the user can retry; it is reported only when the
        // sheet closes without a success.
        val onFail = { oauth: OneTapOAuth?, newFail: VKIDAuthFail ->
            fail.value = newFail
            VKIDUnity.log("[VKIDOneTapActivity][ShowScreen] onFail: oauth=$oauth, fail=$newFail")
        }

        OneTapBottomSheet(
            state = sheetState,
            serviceName = serviceName,
            scenario = scenario,
            autoHideOnSuccess = false,
            style = style,
            prompt = isBlankPrompt,
            authParams = params,
            onAuth = onAuth,
            onAuthCode = onAuthCode,
            onFail = onFail,
            oauths = oAuth,
        )

        LaunchedEffect(Unit) {
            sheetState.show()
            isShown.value = true
        }
        LaunchedEffect(isShown.value) {
            if (!isShown.value) return@LaunchedEffect

            // Wait until the sheet is fully hidden before reporting the result
            while (sheetState.isVisible) {
                awaitFrame()
            }
            // With no success, the stored failure is reported, or a Canceled failure if the user
            // dismissed the sheet without any failure.
            if (!isAuthSuccess.value) {
                if (fail.value != null) {
                    internalCallback.onFail(fail.value!!)
                } else {
                    internalCallback.onFail(VKIDAuthFail.Canceled("User returns to main activity without auth"))
                }

                isCompleted = true
            }

            VKIDUnity.log("[VKIDOneTapActivity][ShowScreen][LaunchedEffect(isShown)] finish")
            // finish leads to onDestroy, which clears the static callback so that start can run
            // again.
            finish()
        }

        LaunchedEffect(isAuthSuccess.value) {
            if (isAuthSuccess.value) {
                sheetState.hide()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        VKIDUnity.log("[VKIDOneTapActivity][onDestroy] isChangingConfigurations: $isChangingConfigurations")
        // When the activity is destroyed only to be recreated, the callback and flag are kept for
        // the new instance.
        if (isChangingConfigurations) return

        // This covers the activity being destroyed before any result was reported, such as when
        // the user leaves it.
        if (!isCompleted) {
            internalCallback?.onFail(VKIDAuthFail.Canceled("User returns to main activity from launcher"))
        }
        internalCallback = null
        isCompleted = false
    }

    companion object {
        /**
         * Shared by every instance; a non-null value means a run is in progress.
         */
        private var internalCallback: AuthCodeInternalCallback? = null
        /**
         * Set once a result has been passed to the callback, and reset in onDestroy.
         */
        internal var isCompleted = false

        private const val SERVICE_NAME_EXTRA_KEY = "service_name"
        private const val CODE_CHALLENGE_EXTRA_KEY = "code_challenge"
        private const val SCOPES_EXTRA_KEY = "scopes"
        private const val PROMPT_EXTRA_KEY = "prompt"
        private const val OAUTH_EXTRA_KEY = "oAuth"

        fun start(
            serviceName: String,
            codeChallenge: String,
            scopes: Array<String>,
            promptValue: Int,
            oAuthValues: IntArray,
            context: Context,
            callback: AuthCodeUnityCallback,
        ) {
            // Only one run at a time is allowed; a second start call gets error 1002 and launches
            // nothing.
            if (internalCallback != null) {
                callback.onError(1002, "Auth already in progress")
                return
            }

            // The callback is stored before startActivity so that onCreate finds it.
            internalCallback = AuthCodeInternalCallback(callback)
            val startIntent =
                Intent(context, VKIDOneTapActivity::class.java).apply {
                    putExtra(SERVICE_NAME_EXTRA_KEY, serviceName)
                    putExtra(CODE_CHALLENGE_EXTRA_KEY, codeChallenge)
                    putExtra(SCOPES_EXTRA_KEY, scopes)
                    putExtra(PROMPT_EXTRA_KEY, promptValue)
                    putExtra(OAUTH_EXTRA_KEY, oAuthValues)
                }
            context.startActivity(startIntent)
        }
    }
}
