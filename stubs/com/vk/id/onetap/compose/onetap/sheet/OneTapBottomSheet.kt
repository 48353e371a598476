// Stand-in for the VK ID SDK (a sign-in service that can't be had here): only what the project uses.
// The sheet draws nothing: whoever plays the person at it reaches it through
// OneTapBottomSheetState.showing and signs in, meets a failure or closes it.
package com.vk.id.onetap.compose.onetap.sheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import com.vk.id.AccessToken
import com.vk.id.VKIDAuthFail
import com.vk.id.auth.AuthCodeData
import com.vk.id.auth.VKIDAuthUiParams
import com.vk.id.onetap.common.OneTapOAuth
import com.vk.id.onetap.compose.onetap.sheet.style.OneTapBottomSheetStyle

enum class OneTapScenario { EnterToAccount }

@Composable
fun rememberOneTapBottomSheetState() = remember { OneTapBottomSheetState() }

@Composable
fun OneTapBottomSheet(
    state: OneTapBottomSheetState,
    serviceName: String,
    scenario: OneTapScenario,
    autoHideOnSuccess: Boolean,
    style: OneTapBottomSheetStyle,
    prompt: Boolean,
    authParams: VKIDAuthUiParams,
    onAuth: (OneTapOAuth?, AccessToken) -> Unit,
    onAuthCode: (AuthCodeData, Boolean) -> Unit,
    onFail: (OneTapOAuth?, VKIDAuthFail) -> Unit,
    oauths: Set<OneTapOAuth>,
) {
    SideEffect { state.sheet = Sheet(authParams, autoHideOnSuccess, onAuth, onAuthCode, onFail, oauths) }
}

internal class Sheet(
    val authParams: VKIDAuthUiParams,
    val autoHideOnSuccess: Boolean,
    val onAuth: (OneTapOAuth?, AccessToken) -> Unit,
    val onAuthCode: (AuthCodeData, Boolean) -> Unit,
    val onFail: (OneTapOAuth?, VKIDAuthFail) -> Unit,
    val oauths: Set<OneTapOAuth>,
)

class OneTapBottomSheetState internal constructor() {
    internal var sheet: Sheet? = null

    var isVisible = false
        private set

    val oauths get() = sheet!!.oauths

    suspend fun show() {
        isVisible = true
        showing = this
    }

    suspend fun hide() {
        isVisible = false
    }

    // The person signs in with what VK ID hands back: an auth code and device id when the auth
    // params carry a code challenge, else an access token.
    fun signIn(code: String, deviceId: String, accessToken: String) {
        val sheet = sheet!!
        if (sheet.authParams.codeChallenge.isNullOrEmpty()) {
            sheet.onAuth(null, AccessToken(accessToken))
        } else {
            sheet.onAuthCode(AuthCodeData(code, deviceId), true)
        }
        if (sheet.autoHideOnSuccess) isVisible = false
    }

    fun fail(description: String) {
        sheet!!.onFail(null, VKIDAuthFail.Failed(description))
    }

    fun close() {
        isVisible = false
    }

    companion object {
        // The sheet that is showing now.
        var showing: OneTapBottomSheetState? = null
            get() = field?.takeIf { it.isVisible }
            private set
    }
}
